/*
 * Common parent activity whose onCreate only forwards to AppCompatActivity; updateTheme returns
 * true without changing anything.
 */
package dorviro.com.autobiography;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private static final int THEME_BLUE = 1;
    private static final int THEME_RED = 2;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean updateTheme() {
        return true;
    }
}
