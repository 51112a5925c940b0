/*
 * Shared helpers for the Robolectric tests. They seed entries and image rows through myDBAdapter,
 * write real PNG files into the app's private images directory, and drive menus, list taps,
 * dialogs and screen starts. Most of them idle the main looper before or after acting, so work the
 * app has posted has run before the next step reads the screen. Gallery is a content provider that
 * answers any query with the path of the queried uri.
 */
package dorviro.com.autobiography;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Test data written through the app's own myDBAdapter, and the steps a user takes between
 * screens.
 */
class Entries {
    /**
     * Every adapter and directory in the helpers goes through the test application's context.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** date as the entry screen shows it, e.g. "05 Mar 2024 14:07". */
    static long add(String title, String date) throws Exception {
        AutobiographyRecord record = new AutobiographyRecord();
        record.Title = title;
        record.Notes = title + " notes";
        record._Date = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).parse(date);
        record.InsertedAt = new Date();
        record.UpdatedAt = record.InsertedAt;
        return new myDBAdapter(context()).insertAutobiography(record);
    }

    /** A real PNG of the given size, so a decoded bitmap tells which file it came from. */
    static File png(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * This is the same directory that images_slideshow decodes from.
     */
    static File imagesDir() {
        return context().getDir("images", Context.MODE_PRIVATE);
    }

    /**
     * The row is written before the file. The image is width by width plus one pixels, so a width
     * of 2 gives a 2x3 image, and tests tell images apart by width.
     */
    static File attach(long id, String fileName, int width) throws Exception {
        AutobiographyImages image = new AutobiographyImages();
        image.AutobiographyID = id;
        image.FileName = fileName;
        new myDBAdapter(context()).insertImagesData(image);
        return png(new File(imagesDir(), fileName), width, width + 1);
    }

    static void idle() {
        // Runs every task queued on the main looper, which tests need before reading views that
        // the app updates by posting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(Activity activity) {
        idle();
        ListView list = activity.findViewById(R.id.lvRecords);
        List<String> titles = new ArrayList<>();
        // A locked launcher has no adapter, so the null check makes the result an empty list
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row's view through the adapter and reads the title it shows.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    static void menu(Activity activity, int toolbarId, int itemId) {
        idle();
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Starts the screen the way the app just asked for it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the intent removes it from the queue, so each started screen is read once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent gives the new screen the same extras the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a row of the launcher's list. */
    static AddNewAutobiography open(Activity list, int position) {
        idle();
        ListView records = list.findViewById(R.id.lvRecords);
        // Uses the position as the id too, reaching MainActivity's listener, which indexes records
        // by position.
        records.performItemClick(records.getAdapter().getView(position, null, records), position, position);
        return next(list, AddNewAutobiography.class);
    }

    static AlertDialog dialog() {
        idle();
        // Returns the most recently shown dialog, such as a re-opened password prompt.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the image pick: content://test.gallery/<path> names the file the user picked. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the caller's projection and adds one row whose first column is the uri's path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            // Every uri reports the same PNG type, whatever file it names.
            return "image/png";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
