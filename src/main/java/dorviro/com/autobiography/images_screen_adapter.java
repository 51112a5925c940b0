/*
 * Supplies the grid rows for an image list: each row shows a stored image's file name, the bitmap
 * decoded from the app-private "images" directory, and a delete button. The delete tap is not
 * handled here; it is forwarded with the row position to a registered customButtonListener. A tap
 * on the image starts images_slideshow with the whole list. The list is kept in a static field, so
 * every instance reads whichever list the latest constructor passed in. A private
 * confirm-and-delete pair mirrors the activity's and refreshes this adapter through
 * notifyDataSetChanged.
 */
package dorviro.com.autobiography;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.internal.zzail;

import java.io.File;
import java.util.ArrayList;

public class images_screen_adapter extends BaseAdapter {
    private Context context;
    /**
     * Static: each new adapter overwrites it, and the click handlers read it when clicked, not
     * when the row was bound.
     */
    private static ArrayList<AutobiographyImages> AutobiographyImageList;
    customButtonListener customListner;


    /**
     * Callback for the per-row delete button; v is the button, and its tag holds the position.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, Object value, View v);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }



    public images_screen_adapter(Context context, ArrayList<AutobiographyImages> AutobiographyImageList) {
        this.context = context;
        images_screen_adapter.AutobiographyImageList = AutobiographyImageList;
    }

    @Override
    public int getCount() {
        return AutobiographyImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return AutobiographyImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it shifts when an item before it is removed.
        return position;
    }

    public class ViewHolder {
        TextView text;
        ImageButton button;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row is reused as it is; its text, image, tag and listeners are all set again
        // below, so nothing from its earlier position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.images_list, parent, false);
        }

        AutobiographyImages currentItem = (AutobiographyImages) getItem(position);
        TextView txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
        txtFileName.setText(currentItem.FileName);

        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File f = new File(directory, currentItem.FileName);
        String imgFile = f.getAbsolutePath();
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // ImageView empty; the check after it only adds a message.
        ivImage.setImageBitmap(BitmapFactory.decodeFile(imgFile));
        if(!new File(imgFile).exists())
            Helpers.showMessage(context, "no fileeeee");

        ivImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // open the slideshow with the full image list
                    Intent intent = new Intent(context, images_slideshow.class);
                    Bundle bundle = new Bundle();
                    // Putting the list as a Parcelable array list requires AutobiographyImages to
                    // implement Parcelable.
                    bundle.putParcelableArrayList("AutobiographyImageList", AutobiographyImageList);

                    // The cast below assumes the adapter was built with an
                    // autobiography_images_list as its context; with any other context, a tap
                    // fails with ClassCastException.
                    intent.putExtras(bundle);
                    ((autobiography_images_list) context).startActivityForResult(intent, 1);
                }
            });

        final ImageButton btnDeleteImage = (ImageButton) convertView.findViewById(R.id.btnDeleteImage);
        // The activity reads this tag back as the list index, so it is reset each time a recycled
        // row is bound.
        btnDeleteImage.setTag(position);

        holder = new ViewHolder();
        holder.button = (ImageButton) convertView.findViewById(R.id.btnDeleteImage);
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no registered listener, the delete button does nothing.
                if (customListner != null) {
                    customListner.onButtonClickListner(position, getItem(position), v);
                }
            }
        });




        return convertView;
    }

    /**
     * Builds a confirmation dialog whose Delete button calls deleteImageLogic with the given
     * position and view.
     */
    private AlertDialog AskOption(final Integer index, final View view) {
        AlertDialog deleteDialogBox = new AlertDialog.Builder(context)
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
        myDBAdapter dbAdapter = new myDBAdapter(context);
        // The database row is deleted first; the file scan, the message and the refresh run only
        // when at least one row was removed.
        if (dbAdapter.deleteAutobiographyImage(AutobiographyImageList.get(index).AutobiographyImageID) > 0) // if record is deleted successfully
        {
            // delete image from files
            ContextWrapper cw = new ContextWrapper(context);
            // app-private "images" directory
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            if (directory.isDirectory()) {
                File files[] = directory.listFiles();

                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        if (files[i].getName() == AutobiographyImageList.get(index).FileName)
                            files[i].delete();
                    }
                }

            }
            Helpers.showMessage(context, "Deleted successfully!");
            // remove item from AutobiographyImages list and reset gridview
            AutobiographyImageList.remove(index);
            refreshScreenWithNewList(AutobiographyImageList, view);

        }

        return true;
    }

    private void refreshScreenWithNewList(ArrayList<AutobiographyImages> ObjAutobiographyImageList, final View view)
    {
        // The view is invalidated and notifyDataSetChanged makes the grid call getCount and
        // getView again against the static list.
        zzail.runOnUiThread(new Runnable() {
            public void run() {
                view.invalidate();
                notifyDataSetChanged();
            }
        });
    }
}
