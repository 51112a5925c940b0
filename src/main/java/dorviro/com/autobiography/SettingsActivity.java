/*
 * Settings screen that installs its toolbar as the action bar and places a SettingsFragment into
 * the pref_contents container.
 */
package dorviro.com.autobiography;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        // Exceptions are caught only to be rethrown unchanged, so a failure still aborts onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            Toolbar toolbar = (Toolbar) findViewById(R.id.settings_screen_toolbar);
            setSupportActionBar(toolbar);
            this.getFragmentManager().beginTransaction().replace(R.id.pref_contents, new SettingsFragment()).commit();
        } catch(Exception ex) {
            throw ex;
        }
    }
}
