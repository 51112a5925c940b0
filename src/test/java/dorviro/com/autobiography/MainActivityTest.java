/*
 * Robolectric tests of the launcher: ordering and row content, the password lock, search, and
 * backup with import. Each test seeds the database through Entries before building MainActivity,
 * so the onResume run by setup loads the rows. The backup tests use the fixed autobiographyDB.bak
 * file in the external storage directory.
 */
package dorviro.com.autobiography;

import static dorviro.com.autobiography.Entries.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs the activity through create, start and resume.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test public void startListsEntriesNewestFirstWithTheirFolderIcons() throws Exception {
        // Day-first text would put these in the wrong order: the list sorts by date.
        add("Spring walk", "28 Feb 2024 10:00");
        long concert = add("Concert", "12 Mar 2024 20:30");
        add("Long trip", "03 Jan 2025 09:00");
        // Only Concert gets an image, so its row must show the full folder icon and the others the
        // empty one.
        attach(concert, "ticket", 2);

        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.lvRecords);
        assertEquals(View.VISIBLE, list.getVisibility());
        // With the animation preference unset, no animation runs.
        assertTrue(shadowOf(list).getAnimations().isEmpty());
        assertEquals(Arrays.asList("Long trip", "Concert", "Spring walk"), titles(activity));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Concert notes", ((TextView) row.findViewById(R.id.txtNotes)).getText().toString());
        // A row shows its date as "dd MMM yyyy, HH:mm".
        assertEquals("12 Mar 2024, 20:30", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        // Drawables are compared by constant state, since getDrawable may return a new instance
        // each time.
        assertSame(activity.getDrawable(R.drawable.full_folder).getConstantState(),
                row.findViewById(R.id.ivIsImageAdded).getBackground().getConstantState());
        assertSame(activity.getDrawable(R.drawable.empty_folder).getConstantState(),
                list.getAdapter().getView(0, null, list).findViewById(R.id.ivIsImageAdded).getBackground().getConstantState());
    }

    @Test public void passwordLockRefusesAWrongPasswordAndAnimatesTheListIn() throws Exception {
        add("Secret diary", "05 Mar 2024 10:00");
        // These raw keys are taken to match SettingsFragment's constants. The lock flag is stored
        // as the string "true", which is what MainActivity compares.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("ispasswordenabled", "true").putString("password", "open sesame")
                .putBoolean("loginanimation", true).commit();

        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lvRecords);
        // While locked, the list is hidden and has no rows.
        assertNotEquals(View.VISIBLE, list.getVisibility());
        assertTrue(titles(activity).isEmpty());
        assertEquals(View.GONE, dialog().findViewById(R.id.txtReenterPassword).getVisibility());

        ((EditText) dialog().findViewById(R.id.txtPassword)).setText("guess");
        // A wrong password raises the toast and opens a new prompt; the list stays empty.
        confirm();
        assertEquals("Incorrect password. Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(titles(activity).isEmpty());
        // dialog returns the newest dialog, which is the re-opened prompt.
        assertTrue(dialog().isShowing());

        ((EditText) dialog().findViewById(R.id.txtPassword)).setText("open sesame");
        confirm();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Unlocking shows the list, animated because loginanimation is true.
        assertFalse(shadowOf(list).getAnimations().isEmpty());
        assertEquals(Arrays.asList("Secret diary"), titles(activity));
    }

    @Test public void searchNarrowsByTitleAndEitherDateAlone() throws Exception {
        add("Trip to Rome", "25 Feb 2024 10:00");
        add("Dinner", "12 Mar 2024 19:00");
        add("Trip to Oslo", "03 Apr 2024 08:00");
        MainActivity activity = start();
        EditText text = activity.findViewById(R.id.txtSearchText);
        EditText from = activity.findViewById(R.id.txtSearchFrom);
        EditText to = activity.findViewById(R.id.txtSearchTo);
        View search = activity.findViewById(R.id.btnSearch);

        text.setText("Trip");
        search.performClick();
        // A title match alone lists both trips, newest first.
        assertEquals(Arrays.asList("Trip to Oslo", "Trip to Rome"), titles(activity));

        from.setText("10 Mar 2024");
        search.performClick();
        // Adding a start date narrows the same title search further.
        assertEquals(Arrays.asList("Trip to Oslo"), titles(activity));

        // Dates compare as dates, across months, not as day-first text.
        text.setText("");
        from.setText("01 Mar 2024");
        to.setText("31 Mar 2024");
        search.performClick();
        assertEquals(Arrays.asList("Dinner"), titles(activity));

        // An end date alone, and one beside a start date that does not parse, still filters.
        for (String start : new String[] {"", "not a date"}) {
            from.setText(start);
            to.setText("12 Mar 2024");
            text.setText("");
            search.performClick();
            // Each pass must list the entries up to and including the end day, newest first.
            assertEquals(Arrays.asList("Dinner", "Trip to Rome"), titles(activity));
        }
    }

    @Test public void backupThenImportBringsTheSavedEntriesBack() throws Exception {
        add("Kept", "05 Mar 2024 10:00");
        add("Also kept", "06 Mar 2024 10:00");
        MainActivity activity = start();

        menu(activity, R.id.main_screen_toolbar, R.id.btnBackup);
        assertEquals("Backup saved to autobiographyDB.bak", ShadowToast.getTextOfLatestToast());
        // The backup is written to the fixed file that import reads.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "autobiographyDB.bak").isFile());

        // This entry exists only after the backup, so a full import must drop it.
        add("Added after the backup", "07 Mar 2024 10:00");
        menu(activity, R.id.main_screen_toolbar, R.id.btnImport);
        assertEquals("Imported successfully", ShadowToast.getTextOfLatestToast());
        // The list shown comes from the reload that importBackup runs after importing.
        assertEquals(Arrays.asList("Also kept", "Kept"), titles(activity));
    }

    @Test public void importRefusesAFileThatIsNoBackup() throws Exception {
        add("Kept", "05 Mar 2024 10:00");
        // Plain text bytes are not a database file, so import must report the matching error and
        // leave the entries as they were.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "autobiographyDB.bak"))) {
            out.write("these are not the pages of a database".getBytes());
        }
        MainActivity activity = start();

        menu(activity, R.id.main_screen_toolbar, R.id.btnImport);
        assertEquals("Cannot import: the file is not a backup database or has no entries table", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Kept"), titles(activity));
    }
}
