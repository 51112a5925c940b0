/*
 * Shows the images of one autobiography record in a grid and lets the user delete them. onCreate
 * takes the record id and title from the intent extras and loads the grid only for an id above
 * zero. showImageList reloads the list from myDBAdapter and builds a new adapter on every call. A
 * delete tap in the adapter comes back through onButtonClickListner, asks for confirmation, then
 * removes the database row and the matching file before reloading.
 */
package dorviro.com.autobiography;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class autobiography_images_list extends BaseActivity implements images_screen_adapter.customButtonListener {
    private ArrayList<AutobiographyImages> AutobiographyImageList;

    /**
     * Zero means no record; it stays zero when the extra is absent, and then the title and grid
     * are left empty.
     */
    private long AutobiographyRecordID = 0;
    myDBAdapter helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_list_view);

        //get mydb Helper
        helper = new myDBAdapter(this);
        // get passed data
        Bundle bundle = getIntent().getExtras();
        AutobiographyRecordID = bundle.getLong("AutobiographyRecordID", 0);

        // check if passed data is >0
        if (AutobiographyRecordID > 0) {
            AutobiographyRecord item = new AutobiographyRecord();
            item._id = AutobiographyRecordID;
            // String.valueOf of a missing extra yields the text "null", which would then appear as
            // the title.
            item.Title = String.valueOf(bundle.get("Title"));

            TextView txtImagesListViewTitle = (TextView) findViewById(R.id.txtImagesListViewTitle);
            txtImagesListViewTitle.setText(item.Title);

            showImageList();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //create delete event for selected item
        int menuItemIndex = item.getItemId();
        // The menu item's id is used directly as a list position. This path deletes only the
        // database row, not the image file.
        AutobiographyImages selectedRecord = AutobiographyImageList.get(menuItemIndex);

        if (selectedRecord != null && selectedRecord.AutobiographyImageID > 0) {
            helper.deleteAutobiographyImage(selectedRecord.AutobiographyImageID);
            Helpers.showMessage(this, "Deleted successfully!");
            // show updates
            showImageList();
        }

        return true;
    }

    private void showImageList() {
        try {
            // get autobiography image records
            AutobiographyImageList = helper.getAutobiographyImagesRecords(AutobiographyRecordID);

            final images_screen_adapter screenAdapter = new images_screen_adapter(this, AutobiographyImageList);
            screenAdapter.setCustomButtonListner(this);
            GridView imagesGridView = (GridView) findViewById(R.id.imagesGridView);
            imagesGridView.setAdapter(screenAdapter);

        } catch (Exception ex) {
            // Any failure while loading is shown to the user as the exception's text instead of
            // being thrown.
            Helpers.showMessage(this, ""+ex);
        }

    }

    @Override
    public void onButtonClickListner(int position, Object value, View v) {
        // The tag is the row position that the adapter's getView set on the delete button.
        Integer index = (Integer) v.getTag();
        AlertDialog diaBox = AskOption(index, v);
        diaBox.show();
    }

    private AlertDialog AskOption(final Integer index, final View view) {
        AlertDialog deleteDialogBox = new AlertDialog.Builder(this)
// set message, title, and icon
                .setTitle("Delete")
                .setMessage("Are you sure you want to Delete?")
                .setIcon(R.drawable.delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        //your deleting code
                        deleteImageLogic(index, view);
                        dialog.dismiss();
                    }

                })



                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return deleteDialogBox;

    }

    private boolean deleteImageLogic(Integer index, View view) {
        myDBAdapter dbAdapter = new myDBAdapter(this);
        // A count above zero means the row was removed, and only then is the file searched for and
        // deleted.
        if (dbAdapter.deleteAutobiographyImage(AutobiographyImageList.get(index).AutobiographyImageID) > 0) // if record is deleted successfully
        {
            // delete image from files
            ContextWrapper cw = new ContextWrapper(this);
            // app-private "images" directory
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                File files[] = directory.listFiles();

                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        // Only a regular file whose name equals the record's FileName is deleted;
                        // every other file in the directory is left in place.
                        if (files[i].getName().equals(AutobiographyImageList.get(index).FileName))
                            files[i].delete();
                    }
                }

            }
            Helpers.showMessage(this, "Deleted successfully!");
            // remove item from AutobiographyImages list and reset gridview
            AutobiographyImageList.remove(index);
            // Reloading from the database makes the grid show the deletion, whatever the in-memory
            // list holds.
            showImageList();

        }

        // Returns true whether or not a row was deleted, and the dialog ignores the result.
        return true;
    }
}
