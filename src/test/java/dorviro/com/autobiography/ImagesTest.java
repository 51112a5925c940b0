/*
 * Robolectric tests of the image grid and the slideshow reached from an entry. openImagesOf seeds
 * the named entry with two images and a newer entry with one, opens the named entry from a fresh
 * launcher and taps its images button. The images are PNGs of widths 2, 3 and 4, so a decoded
 * bitmap's width tells which file is shown.
 */
package dorviro.com.autobiography;

import static dorviro.com.autobiography.Entries.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Row 1 is the named entry, because "Other" is newer and comes first.
     */
    private autobiography_images_list openImagesOf(String title) throws Exception {
        long id = add(title, "05 Mar 2024 10:00");
        attach(id, "beach", 2);
        attach(id, "hill", 3);
        // The other entry's image checks that the grid shows only this entry's images and that
        // deleting leaves other files alone.
        attach(add("Other", "06 Mar 2024 10:00"), "other", 4);
        AddNewAutobiography entry = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        entry.findViewById(R.id.btnImages).performClick();
        return next(entry, autobiography_images_list.class);
    }

    private static View cell(autobiography_images_list activity, int position) {
        GridView grid = activity.findViewById(R.id.imagesGridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * The width of the shown bitmap identifies the file: 2 is beach, 3 is hill.
     */
    private static int shownWidth(images_slideshow activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivSlideshowImage)).getDrawable()).getBitmap().getWidth();
    }

    @Test public void gridShowsTheEntryImagesAndDeletesOneConfirmed() throws Exception {
        autobiography_images_list activity = openImagesOf("Trip");
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.txtImagesListViewTitle)).getText().toString());
        assertEquals(2, ((GridView) activity.findViewById(R.id.imagesGridView)).getAdapter().getCount());
        assertEquals("beach", ((TextView) cell(activity, 0).findViewById(R.id.txtFileName)).getText().toString());

        // Deleting asks for confirmation first; confirm presses the dialog's positive button.
        cell(activity, 0).findViewById(R.id.btnDeleteImage).performClick();
        confirm();
        assertEquals(1, ((GridView) activity.findViewById(R.id.imagesGridView)).getAdapter().getCount());
        assertEquals("hill", ((TextView) cell(activity, 0).findViewById(R.id.txtFileName)).getText().toString());
        String[] left = imagesDir().list();
        Arrays.sort(left);
        // Only beach's file is gone, and the other entry's file remains.
        assertArrayEquals(new String[] {"hill", "other"}, left);
    }

    @Test public void tappedImageStartsASlideshowOfTheEntryImages() throws Exception {
        autobiography_images_list grid = openImagesOf("Trip");
        cell(grid, 1).findViewById(R.id.ivImage).performClick();
        images_slideshow activity = next(grid, images_slideshow.class);

        // Tapping the second cell still starts at the first image, width 2.
        assertEquals(2, shownWidth(activity));
        // Advancing the clock by one interval runs the reposted slide once; the second advance
        // wraps back to the first image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(images_slideshow.SLIDE_MILLISECONDS));
        assertEquals(3, shownWidth(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(images_slideshow.SLIDE_MILLISECONDS));
        assertEquals(2, shownWidth(activity));
    }
}
