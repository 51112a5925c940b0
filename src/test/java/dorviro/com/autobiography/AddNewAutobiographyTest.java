/*
 * Robolectric tests of the entry editor as reached from the launcher: new and edited entries,
 * deletion, attaching gallery images, and the missing-permission state. Each test builds a
 * launcher, seeds data with the Entries helpers, and opens the editor as a user would. It then
 * checks both the screen and what myDBAdapter and the images directory hold afterwards.
 * backOnTheList pauses and resumes the launcher so its onResume reload shows the changes.
 */
package dorviro.com.autobiography;

import static dorviro.com.autobiography.Entries.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddNewAutobiographyTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own launcher. Data seeded
     * after this setup only shows once the launcher is paused and resumed.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /**
     * Positions follow the launcher's newest-first order, so with two seeded entries row 1 is the
     * older one.
     */
    private AddNewAutobiography openRow(int position) {
        return open(main.get(), position);
    }

    /**
     * pause then resume drives MainActivity.onResume, which reloads the rows while the launcher is
     * unlocked.
     */
    private List<String> backOnTheList() {
        main.pause().resume();
        return titles(main.get());
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sorting keeps the comparison independent of the order File.list returns, which the platform
     * does not specify.
     */
    private static List<String> fileNames(File directory) {
        List<String> names = new ArrayList<>(Arrays.asList(directory.list()));
        names.sort(null);
        return names;
    }

    /**
     * Compares files by their bytes, ignoring order and names, so the check holds whatever names
     * the copies are given.
     */
    private static List<String> contents(File[] files) throws Exception {
        List<String> contents = new ArrayList<>();
        for (File file : files) {
            contents.add(Arrays.toString(Files.readAllBytes(file.toPath())));
        }
        contents.sort(null);
        return contents;
    }

    @Test public void newEntryTakesPickedDateAndTimeAndNeedsATitle() throws Exception {
        menu(main.get(), R.id.main_screen_toolbar, R.id.btnNewAutobiography);
        // The new-entry menu item must send id 0, which is what marks the entry as not yet stored.
        assertEquals(0L, shadowOf(main.get()).peekNextStartedActivity().getLongExtra("AutobiographyRecordID", -1));
        AddNewAutobiography activity = next(main.get(), AddNewAutobiography.class);
        // A new entry opens at today's date, shown in the US-locale "dd MMM yyyy" form.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()), text(activity, R.id.txtDateDisplay));

        activity.findViewById(R.id.btnPickDate).performClick();
        // idle lets the fragment transaction commit, so the tagged fragment can be found.
        idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months are zero-based, so month 2 is the "Mar" checked below.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnPickTime).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(14, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("05 Mar 2024", text(activity, R.id.txtDateDisplay));
        assertEquals("14:07", text(activity, R.id.txtTimeDisplay));

        menu(activity, R.id.add_screen_my_toolbar, R.id.btnSaveNewAutobiography);
        // Saving without a title must set an error on the field, keep the screen open and store
        // nothing.
        assertNotNull(((EditText) activity.findViewById(R.id.txtTitle)).getError());
        assertFalse(activity.isFinishing());
        assertTrue(new myDBAdapter(activity).getAutobiographyRecords().isEmpty());

        ((EditText) activity.findViewById(R.id.txtTitle)).setText("Picnic");
        ((EditText) activity.findViewById(R.id.txtNotes)).setText("By the lake");
        menu(activity, R.id.add_screen_my_toolbar, R.id.btnSaveNewAutobiography);
        assertTrue(activity.isFinishing());
        AutobiographyRecord saved = new myDBAdapter(activity).getAutobiographyRecords().get(0);
        assertEquals("By the lake", saved.Notes);
        // The stored _Date must join the picked day and the picked time of 14:07 into one value.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).parse("05 Mar 2024 14:07"), saved._Date);
        assertEquals(Arrays.asList("Picnic"), backOnTheList());
    }

    @Test public void tappedEntryOpensWithItsValuesAndSavesChanges() throws Exception {
        add("Old title", "05 Mar 2024 10:00");
        add("Untouched", "20 Mar 2024 11:00");
        main.pause().resume();

        // Row 1 is "Old title", the older of the two entries.
        AddNewAutobiography activity = openRow(1);
        assertEquals("Old title", text(activity, R.id.txtTitle));
        assertEquals("Old title notes", text(activity, R.id.txtNotes));
        assertEquals("05 Mar 2024", text(activity, R.id.txtDateDisplay));
        assertEquals("10:00", text(activity, R.id.txtTimeDisplay));

        ((EditText) activity.findViewById(R.id.txtTitle)).setText("New title");
        ((EditText) activity.findViewById(R.id.txtTimeDisplay)).setText("18:45");
        menu(activity, R.id.add_screen_my_toolbar, R.id.btnSaveNewAutobiography);
        assertTrue(activity.isFinishing());
        // Only the time changed, so the edited entry keeps its place after the newer one.
        assertEquals(Arrays.asList("Untouched", "New title"), backOnTheList());
        AutobiographyRecord edited = new myDBAdapter(activity).getAutobiographyRecords().get(1);
        // The entry's day is kept, and its time is taken from the edited time field text.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).parse("05 Mar 2024 18:45"), edited._Date);
    }

    @Test public void deleteConfirmedRemovesTheEntryAndOnlyItsImages() throws Exception {
        long doomed = add("Doomed", "05 Mar 2024 10:00");
        long kept = add("Kept", "20 Mar 2024 11:00");
        // Widths 2, 3 and 4 give three distinct files, so the leftover file can be identified by
        // name.
        attach(doomed, "doomed-1", 2);
        attach(doomed, "doomed-2", 3);
        attach(kept, "kept-1", 4);
        main.pause().resume();

        AddNewAutobiography activity = openRow(1);
        menu(activity, R.id.add_screen_my_toolbar, R.id.btnDelete);
        // Deleting asks for confirmation first; confirm presses the dialog's positive button.
        confirm();
        assertTrue(activity.isFinishing());
        // Only the deleted entry's two image files go; the other entry's file must stay.
        assertEquals(Arrays.asList("kept-1"), fileNames(imagesDir()));
        assertEquals(Arrays.asList("Kept"), backOnTheList());
    }

    @Test public void pickedImagesAreCopiedAndSavedWithTheEntry() throws Exception {
        // With the permission granted, picking can proceed. The registered provider answers
        // queries on the test.gallery authority with the uri's path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Entries.Gallery.class, "test.gallery");
        long holiday = add("Holiday", "05 Mar 2024 10:00");
        main.pause().resume();
        AddNewAutobiography activity = openRow(0);
        // An entry with no images starts with its images button not clickable.
        assertFalse(activity.findViewById(R.id.btnImages).isClickable());

        File[] picked = {png(new File(context().getCacheDir(), "beach.png"), 2, 3), png(new File(context().getCacheDir(), "hill.png"), 4, 5)};
        File missing = new File(context().getCacheDir(), "gone.png");
        // The missing file comes last, so the two real picks are copied before the failing one
        // raises the toast checked below.
        for (File file : new File[] {picked[0], picked[1], missing}) {
            menu(activity, R.id.add_screen_my_toolbar, R.id.btnPickImageFromGallery);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            // The uri carries the file's absolute path, which Gallery hands back as the picked
            // file.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery" + file.getPath())));
        }
        assertEquals("Cannot attach right now. Please try again!", ShadowToast.getTextOfLatestToast());
        File[] copies = imagesDir().listFiles();
        assertEquals(2, copies.length);
        // Saving is what writes an image row for each copied file.
        menu(activity, R.id.add_screen_my_toolbar, R.id.btnSaveNewAutobiography);

        List<String> stored = new ArrayList<>();
        for (AutobiographyImages image : new myDBAdapter(activity).getAutobiographyImagesRecords(holiday)) {
            stored.add(image.FileName);
        }
        stored.sort(null);
        // The stored file names must equal the copies on disk one for one.
        assertEquals(fileNames(imagesDir()), stored);
        assertEquals(contents(picked), contents(copies));
        backOnTheList();
        // Once the entry has images, reopening it makes the images button clickable.
        assertTrue(openRow(0).findViewById(R.id.btnImages).isClickable());
    }

    @Test public void withoutStoragePermissionPickingIsOffAndTheMessageShows() {
        menu(main.get(), R.id.main_screen_toolbar, R.id.btnNewAutobiography);
        AddNewAutobiography activity = next(main.get(), AddNewAutobiography.class);
        // The denial is fed straight into the result callback, without a real permission dialog.
        activity.onRequestPermissionsResult(1090, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noPermissionsMessage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addNewABMainScreen).getVisibility());
        // idle runs posted work first, so the toolbar menu reflects the denial before the check.
        idle();
        assertFalse(((Toolbar) activity.findViewById(R.id.add_screen_my_toolbar)).getMenu().findItem(R.id.btnPickImageFromGallery).isEnabled());
    }

    @Test public void deleteAllImagesEmptiesTheFolderAndTheTable() throws Exception {
        long first = add("First", "05 Mar 2024 10:00");
        attach(first, "one", 2);
        attach(add("Second", "06 Mar 2024 10:00"), "two", 3);
        main.pause().resume();

        AddNewAutobiography activity = openRow(1);
        // "First" is opened, yet the check expects the other entry's image gone too: this button
        // clears every image, not just this entry's.
        activity.findViewById(R.id.btnDeleteAllImages).performClick();

        assertEquals(0, imagesDir().list().length);
        assertTrue(new myDBAdapter(activity).getAutobiographyImages().isEmpty());
    }
}
