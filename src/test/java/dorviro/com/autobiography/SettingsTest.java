/*
 * Drives the settings screen under Robolectric, opened from the main activity's toolbar menu, and
 * checks what each list row writes to the default shared preferences. The helpers share the
 * fragment field, which the test sets before any click, and act on whichever dialog is current.
 * Steps run in order within one test because each relies on preferences the previous step left.
 */
package dorviro.com.autobiography;

import static dorviro.com.autobiography.Entries.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsFragment fragment;

    /**
     * Passes position as both position and id, then calls idle() so the dialog the click opens is
     * ready to be found.
     */
    private void click(int position) {
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, position, position);
        idle();
    }

    private static void answer(String password, String reentered) {
        ((EditText) dialog().findViewById(R.id.txtPassword)).setText(password);
        ((EditText) dialog().findViewById(R.id.txtReenterPassword)).setText(reentered);
        confirm();
    }

    /** A key other than back, which must leave the prompt open. */
    private static void pressDelete() {
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle();
        assertTrue(dialog().isShowing());
    }

    /**
     * Row 1 is the change-password item. pressDelete runs before the fields are filled, so each
     * change also checks that a non-back key leaves the prompt open.
     */
    private void changePassword(String current, String password, String reentered) {
        click(1);
        pressDelete();
        ((EditText) dialog().findViewById(R.id.txtOldPassword)).setText(current);
        answer(password, reentered);
    }

    @Test public void passwordIsEnabledChangedAndDisabledAndAnimationToggled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.main_screen_toolbar, R.id.btnSettings);
        fragment = (SettingsFragment) next(main, SettingsActivity.class).getFragmentManager().findFragmentById(R.id.pref_contents);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // No password is set yet, so the change item starts disabled; it is enabled only after the
        // matched entry below.
        assertFalse(fragment.findPreference("pref_ChangePassword").isEnabled());

        click(0);
        // A mismatch stores ispasswordenabled as the string "false" and writes no password key at
        // all.
        answer("first", "frist");
        assertEquals("Passsword mismatch. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("false", prefs.getString("ispasswordenabled", ""));
        assertFalse(prefs.contains("password"));

        click(0);
        answer("first", "first");
        assertEquals("true", prefs.getString("ispasswordenabled", ""));
        assertEquals("first", prefs.getString("password", ""));
        assertTrue(fragment.findPreference("pref_ChangePassword").isEnabled());

        changePassword("guess", "second", "second");
        assertEquals("Incorrect passsword. Please try again", ShadowToast.getTextOfLatestToast());
        // An empty new password leaves "first" stored.
        changePassword("first", "", "");
        assertEquals("first", prefs.getString("password", ""));
        changePassword("first", "second", "second");
        assertEquals("second", prefs.getString("password", ""));

        // With a password set, row 0 hides the reenter field, and entering the current password
        // "second" turns protection off.
        click(0);
        assertEquals(View.GONE, dialog().findViewById(R.id.txtReenterPassword).getVisibility());
        pressDelete();
        assertEquals("true", prefs.getString("ispasswordenabled", ""));
        answer("second", "");
        assertEquals("false", prefs.getString("ispasswordenabled", ""));

        // Reading with a default of false shows the click stored true.
        click(2);
        assertTrue(prefs.getBoolean("loginanimation", false));
    }
}
