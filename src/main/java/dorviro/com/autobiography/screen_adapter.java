/*
 * Binds a list of AutobiographyRecord objects to list rows. Each row shows a shortened title and
 * notes, the formatted date, and a folder icon that shows whether images are attached.
 */
package dorviro.com.autobiography;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class screen_adapter extends BaseAdapter {
    private ArrayList<AutobiographyRecord> items;
    private Context context;
    /**
     * Uses the device's default locale, so month names follow it. "yyy" prints the full year, e.g.
     * "05 Mar 2024, 14:30".
     */
    private static SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyy, HH:mm");
    public screen_adapter(Context context, ArrayList<AutobiographyRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; the record's _id is not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is passed in. Otherwise every field below
        // is overwritten, which is why each branch sets its view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.records_list, parent, false);
        }

        AutobiographyRecord currentItem = (AutobiographyRecord) getItem(position);

        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(getTruncatedNotes(currentItem.Title, 26));
        ((TextView) convertView.findViewById(R.id.txtNotes)).setText(getTruncatedNotes(currentItem.Notes.replaceAll("\\n", " "), 35));
        if(currentItem._Date !=null)
        {
            ((TextView) convertView.findViewById(R.id.txtDate)).setText(myFormat.format(currentItem._Date));
        } else {
            // A recycled view may still show another record's date.
            ((TextView) convertView.findViewById(R.id.txtDate)).setText("");
        }
        // IsImagesAdded holds the image count from the adapter's query, so any count above 0 picks
        // the full folder.
        if(currentItem.IsImagesAdded> 0)
        {
            convertView.findViewById(R.id.ivIsImageAdded).setBackgroundResource(R.drawable.full_folder);
        }else
        {
            convertView.findViewById(R.id.ivIsImageAdded).setBackgroundResource(R.drawable.empty_folder);

        }
        return convertView;
    }

        /**
         * Text longer than Length is cut to Length-1 characters plus "...", so a 30-character
         * title at Length 26 becomes 25 characters and "...". Shorter text and null pass through
         * unchanged.
         */
        private String getTruncatedNotes(String Notes, int Length )
        {
                if (Notes!= null && Notes.length() > Length)
                {
                    Notes= Notes.substring(0, Length-1) + "...";
                }
        return Notes;
        }
}
