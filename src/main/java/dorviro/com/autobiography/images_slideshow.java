/*
 * Cycles through the parcelled images, each shown for SLIDE_MILLISECONDS. The nextSlide runnable
 * decodes the file at position, advances position and reposts itself on handler. onCreate runs it
 * once directly so the first image shows without waiting, and onDestroy removes pending posts so
 * the loop ends with the activity.
 */
package dorviro.com.autobiography;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the parcelled "AutobiographyImageList" from the app-private "images" directory one after
 * another, starting again after the last.
 */
public class images_slideshow extends BaseActivity {
    static final int SLIDE_MILLISECONDS = 3000;
    private ArrayList<AutobiographyImages> AutobiographyImageList;
    private int position = 0;
    private final Handler handler = new Handler();
    private final Runnable nextSlide = new Runnable() {
        @Override public void run() {
            ContextWrapper cw = new ContextWrapper(images_slideshow.this);
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            File f = new File(directory, AutobiographyImageList.get(position).FileName);
            ((ImageView) findViewById(R.id.ivSlideshowImage)).setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            // The modulo wraps the index: with two images, position goes 0, 1, 0, which is the 2,
            // 3, 2 width sequence ImagesTest expects.
            position = (position + 1) % AutobiographyImageList.size();
            handler.postDelayed(this, SLIDE_MILLISECONDS);
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_slideshow);
        AutobiographyImageList = getIntent().getExtras().getParcelableArrayList("AutobiographyImageList");
        // A missing or empty list never starts the loop, so the modulo by size in nextSlide is
        // never reached with zero.
        if (AutobiographyImageList != null && AutobiographyImageList.size() > 0) {
            nextSlide.run();
        }
    }

    @Override protected void onDestroy() {
        // Without this the runnable would keep reposting itself after the screen is gone.
        handler.removeCallbacks(nextSlide);
        super.onDestroy();
    }
}
