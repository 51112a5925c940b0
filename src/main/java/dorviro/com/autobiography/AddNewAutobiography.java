/*
 * Runs the screen that creates or edits one autobiography entry. onCreate fills the date and time
 * fields with the current moment. If the launching intent carries a positive
 * AutobiographyRecordID, it then replaces those values with the title, notes and date from the
 * extras and loads the stored image list. Images picked through the gallery chooser are copied
 * into private storage and held in AutobiographyImageList until SaveNewRecord writes the record
 * and its image rows through myDBAdapter. The storage permission state in
 * isSDCardPermissionsGranted enables the gallery menu item, decides whether image rows are saved,
 * and picks whether the form or the no-permission message is shown.
 */
package dorviro.com.autobiography;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements the date and time set callbacks so that picker results are written straight into the
 * two display fields.
 */
public class AddNewAutobiography extends BaseActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener  {
    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    public static final int PICK_File=122;
    /**
     * 0 means a new record. A positive value is the row being edited, and it decides insert versus
     * update in SaveNewRecord and whether Delete stays in the menu.
     */
    private long AutobiographyRecordID = 0;
    /**
     * Pattern that validate and SaveNewRecord both parse from the date text, a space and the time
     * text. It expects a two-digit day, a three-letter English month, a four-digit year and a
     * 24-hour HH:mm time, matching what the display fields are filled with.
     */
    private String myDateFormat = "dd MMM yyyy HH:mm";
    /**
     * Static holder for the menu from the last onCreateOptionsMenu, so that a later permission
     * grant can re-enable the gallery item.
     */
    static Menu MenuObj = null;
    /**
     * Images of this record. The list is loaded from the database in edit mode, appended to by
     * each successful pick, and null until one of those happens.
     */
    private ArrayList<AutobiographyImages> AutobiographyImageList;
    myDBAdapter helper;
    /**
     * Set once any pick returns. In edit mode, stored image rows are replaced only when this is
     * true.
     */
    private boolean isImageDataUpdated = false;

    private static final int THEME_BLUE = 1;
    private static final int THEME_RED = 2;

    /**
     * Holds the checkSelfPermission result: PERMISSION_GRANTED (0) when granted, and -1 otherwise,
     * including before the first check.
     */
    private int isSDCardPermissionsGranted = -1;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int PERMISSION_WRITE_SD_CARD = 1090;

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_new_autobiography);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.add_screen_my_toolbar);
        setSupportActionBar(myToolbar);

        // Fills the date and time with now before the extras are read, so an edit overwrites them
        // while a new record keeps the current moment.
        InitializeCustomControls();
        // May prompt for storage permission or swap in the no-permission message before any data
        // is loaded.
        checkSDCardPermissionsGranted();

        helper = new myDBAdapter(this);
        // The images button stays inert for new records; only edit mode with stored images makes
        // it clickable.
        findViewById(R.id.btnImages).setClickable(false);
        Bundle extras = getIntent().getExtras();
        // A missing key gives 0, which is treated as a new record.
        AutobiographyRecordID = extras.getLong("AutobiographyRecordID", 0);
        if (AutobiographyRecordID > 0) {
            AutobiographyRecord item = new AutobiographyRecord();
            item._id = AutobiographyRecordID;
            item.Title = extras.getString("Title", "");
            item.Notes = extras.getString("Notes", "");
           String _Date = extras.getString("_Date", "");
            try {
                // The date extra is parsed in the Date.toString() pattern, so callers pass the
                // record's date as text in that form. A parse failure only shows a toast and
                // leaves the current date and time in place.
                SimpleDateFormat myDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
                Date date = myDateFormat.parse(_Date);
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    // Day and year come from Calendar, and month, hour and minute from the Date
                    // getters; both read the same instant in the default time zone.
                    cal.setTime(date);
                    ((EditText) findViewById(R.id.txtDateDisplay)).setText(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " " + getMonthForInt(date.getMonth()) + " " + String.format("%02d", cal.get(Calendar.YEAR)));
                    ((EditText) findViewById(R.id.txtTimeDisplay)).setText(String.format("%02d", date.getHours()) + ":" + String.format("%02d", date.getMinutes()));
                }
            } catch(ParseException pe) {
                Helpers.showMessage(this, "" + pe);
            }

            ((TextView) findViewById(R.id.txtTitle)).setText(item.Title);
            ((TextView) findViewById(R.id.txtNotes)).setText(item.Notes);

            // Stored images decide the folder icon: the full icon and clickable if any exist, the
            // empty icon and inert otherwise.
            AutobiographyImageList = helper.getAutobiographyImagesRecords(AutobiographyRecordID);
            if(AutobiographyImageList != null && AutobiographyImageList.size() > 0) {
                findViewById(R.id.btnImages).setBackgroundResource(R.drawable.full_folder_selector);
                findViewById(R.id.btnImages).setClickable(true);
            } else {
                findViewById(R.id.btnImages).setBackgroundResource(R.drawable.empty_folder_selector);
                findViewById(R.id.btnImages).setClickable(false);
            }
        }
    }

    /**
     * Copies a picked image into the app-private "images" directory under a random UUID name and
     * queues it on AutobiographyImageList only when the copy succeeded. Nothing reaches the database
     * until SaveNewRecord.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_File && resultCode == Activity.RESULT_OK) {
            try {
                // Set before the copy is tried, so even a failed pick makes a later edit-save
                // rebuild the stored image rows from the current list.
                isImageDataUpdated = true;
                Uri selectedImage = data.getData();

                // Get the path from the Uri
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Asks for the MediaStore DATA column directly on the returned URI, which gives a
                // file path for media-store URIs.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // When no path comes back, the document id is split at ':' and its second part
                // looked up as an _ID among external images; for example, "image:42" gives "42".
                if(picturePath==null) {
                    String wholeID = DocumentsContract.getDocumentId(selectedImage);
                    String id = wholeID.split(":")[1];
                    String[] column = { MediaStore.Images.Media.DATA };
                    String sel = MediaStore.Images.Media._ID + "=?";
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
                    columnIndex = cursor.getColumnIndex(column[0]);
                    if (cursor.moveToFirst()) {
                        picturePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // getDir returns the app-private "images" directory, creating it if needed; the
                // same directory is read by the delete methods.
                File directory = cw.getDir("images", Context.MODE_PRIVATE);

                Uri.parse(picturePath);
                // A random UUID with no extension names the copy, so repeated picks of the same
                // image never collide; this name is the only link a database row keeps.
                String fileName = UUID.randomUUID().toString();
                File from = new File(picturePath);
                File to = new File(directory, fileName);

                // A missing source file aborts before anything is queued, so the list only ever
                // holds names of files that were copied.
                if (from.exists()) {
                    try {
                        FileChannel src = new FileInputStream(from).getChannel();
                        FileChannel dst = new FileOutputStream(to).getChannel();
                        // Copies the whole source in one transfer starting at position 0 of the
                        // destination.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        Helpers.showMessage(this, "Image saved");
                    } catch (Exception ex) {
                        Helpers.showMessage(this, "" + ex);
                        return;
                    }
                } else {
                    Helpers.showMessage(this, "Cannot attach right now. Please try again!");
                    return;
                }
                try {
                    AutobiographyImages obj = new AutobiographyImages();
                    obj.FileName = fileName;
                    // Only FileName is read back later; SaveNewRecord builds fresh rows carrying
                    // the correct record id.
                    obj.AutobiographyImageID = 0;
                    obj.AutobiographyID = AutobiographyRecordID;

                    // The list is still null on a new record until its first successful pick.
                    if (AutobiographyImageList == null) {
                        AutobiographyImageList = new ArrayList<>();
                    }
                    AutobiographyImageList.add(obj);
                } catch (Exception e) {
                    Helpers.showMessage(this, "" + e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Helpers.showMessage(this, "Cannot save right now, please try again.");
                e.printStackTrace();
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)  {
        try {
            // Kept so that onRequestPermissionsResult can re-run optionsMenu when a grant arrives
            // after the menu exists.
            MenuObj = menu;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.add_screen_app_menu, menu);
            // Hides Delete for new records and sets whether the gallery item is enabled.
            optionsMenu(menu);
        } catch(Exception ex) {
            Helpers.showMessage(this, "" + ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem)  {
        switch(menuItem.getItemId()) {
            // Menu actions pass a null view; the handlers do not depend on it.
            case R.id.btnSaveNewAutobiography:
                SaveNewRecord(null);
                break;
            case R.id.btnPickImageFromGallery:
                PickImageFromGalleryIntent(null);
                break;
            case R.id.btnDelete:
                deleteRecord(null);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_WRITE_SD_CARD:
                // An empty grantResults array, as when the request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                    isSDCardPermissionsGranted = PackageManager.PERMISSION_GRANTED;
                    optionsMenu(MenuObj);
                } else {
                    isSDCardPermissionsGranted = -1;
                }
                // Shows the form only when the permission is granted, otherwise the no-permission
                // message.
                showNoPermissionsScreen((isSDCardPermissionsGranted == PackageManager.PERMISSION_GRANTED) ? true : false);
                break;
        }
    }

    private void optionsMenu(Menu menu) {
        // Delete is only offered for a record that already exists in the database.
        if (AutobiographyRecordID <= 0) {
            menu.findItem(R.id.btnDelete).setVisible(false);
        }
        if(isSDCardPermissionsGranted == PackageManager.PERMISSION_GRANTED) {
            menu.findItem(R.id.btnPickImageFromGallery).setEnabled(true);
        } else {
            menu.findItem(R.id.btnPickImageFromGallery).setEnabled(false);
        }
    }

    public void closeAddNewAutobiographyAct(View v) {
        // Result code 1 is the same code that a successful save sets.
        setResult(1);
        finish();
    }

    public void SaveNewRecord(View v) {
        try {
            // validate throws ParseException on malformed date or time text. The catch below
            // handles it by showing the permissions message, and nothing is saved.
            if(validate()) {
                String dateString = ((EditText) findViewById(R.id.txtDateDisplay)).getText().toString();
                dateString = dateString + " " + ((EditText) findViewById(R.id.txtTimeDisplay)).getText().toString();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myDateFormat, Locale.US);
                Date date = simpleDateFormat.parse(dateString);

                AutobiographyRecord obj = new AutobiographyRecord();
                obj._id = AutobiographyRecordID;
                obj._Date = date;
                obj.Title = ((EditText) findViewById(R.id.txtTitle)).getText().toString();
                obj.Notes = ((EditText) findViewById(R.id.txtNotes)).getText().toString();
                // Both timestamps are set to now on insert and on update alike.
                obj.InsertedAt = new Date();
                obj.UpdatedAt = obj.InsertedAt;

                long id;
                if (obj._id > 0) {
                    id = helper.updateAutobiography(obj);
                    // Image rows are rebuilt only if a pick happened in this session and
                    // permission is held. All rows for the record are deleted, then one row is
                    // inserted per list entry, starting from the last entry.
                    if (isImageDataUpdated && isSDCardPermissionsGranted == PackageManager.PERMISSION_GRANTED) {
                        helper.deleteImagesOfAutobiographyRecord(AutobiographyRecordID);
                        if (AutobiographyImageList != null) {
                            for (int i = AutobiographyImageList.size() - 1; i >= 0; i--) {
                                String FileName = AutobiographyImageList.get(i).FileName;
                                AutobiographyImages objImage = new AutobiographyImages();
                                objImage.FileName = FileName;
                                objImage.AutobiographyID = AutobiographyRecordID;
                                objImage.AutobiographyImageID = 0;
                                helper.insertImagesData(objImage);
                            }
                        }
                    }
                } else {
                    // The record is inserted first so that its new id can be used as
                    // AutobiographyID on each image row.
                    id = helper.insertAutobiography(obj);
                    obj._id = id;
                    if (AutobiographyImageList != null && isSDCardPermissionsGranted == PackageManager.PERMISSION_GRANTED) {
                        for (int i = AutobiographyImageList.size() - 1; i >= 0; i--) {
                            String FileName = AutobiographyImageList.get(i).FileName;
                            AutobiographyImages objImage = new AutobiographyImages();
                            objImage.FileName = FileName;
                            objImage.AutobiographyID = id;
                            objImage.AutobiographyImageID = 0;
                            helper.insertImagesData(objImage);
                        }
                    }
                }
                // The update's return value is checked the same way as an insert id: only a
                // positive value reports success and closes the screen.
                if (id > 0) {
                    Helpers.showMessage(this, "Saved Successfully");
                    setResult(1);
                    finish();
                } else {
                    Helpers.showMessage(this, "Some error occured");
                }
            }
        } catch(Exception ex) {
            Helpers.showMessage(this, "Something went wrong, please check user permissions");
        }
    }

	private void InitializeCustomControls() {
		Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Captured as finals for the click listener below.
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hours = cal.get(Calendar.HOUR_OF_DAY);
        final int minutes = cal.get(Calendar.MINUTE);

        ImageButton pickDate = (ImageButton) findViewById(R.id.btnPickDate);
        Button btnPickTime = (Button) findViewById(R.id.btnPickTime);

        ((EditText) findViewById(R.id.txtDateDisplay)).setText(String.format("%02d", day) + " " + getMonthForInt(month) + " " + String.format("%02d", year));
        ((EditText) findViewById(R.id.txtTimeDisplay)).setText(String.format("%02d", hours) + ":"  + String.format("%02d", minutes));

        pickDate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ShowDatePickerDialog(year, month, day);
            }
        });

        btnPickTime.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ShowTimePickerDialog(0, 1);
            }
        });
	}

    /**
     * Shows the time picker fragment under the tag timePicker, with no arguments passed to it.
     */
    void ShowTimePickerDialog(int hours, int minutes) {
        time_picker_fragment newFragment = new time_picker_fragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Shows the date picker fragment under the tag datePicker, with no arguments passed to it.
     */
    void ShowDatePickerDialog(int year, int month, int day) {
        date_picker_fragment newFragment = new date_picker_fragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * The picker's month is 0-based like Calendar's, so it maps straight through getMonthForInt.
     */
    @Override public void onDateSet(DatePicker view, int year, int month, int day) {
        ((EditText) findViewById(R.id.txtDateDisplay)).setText(String.format("%02d", day) + " " + getMonthForInt(month) + " " + String.format("%02d", year));
    }

    /**
     * Maps a 0-based month index to the English abbreviation that MMM with Locale.US parses back;
     * an index outside 0–11 throws ArrayIndexOutOfBoundsException.
     */
    String getMonthForInt(int num) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return months[num];
    }

    @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((EditText) findViewById(R.id.txtTimeDisplay)).setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
    }

    /**
     * Nothing is deleted until the positive button of the confirmation dialog is pressed.
     */
    public void deleteRecord(View view) {
        AlertDialog diaBox = AskForDeleteRecordOption(view, this);
        diaBox.show();
    }

    private AlertDialog AskForDeleteRecordOption(final View view, final Context context) {
        AlertDialog myDialogBox = new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage("Are you sure you want to Delete?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens its own adapter on the dialog context and deletes the record row.
                        // It then deletes the image files named in AutobiographyImageList and
                        // closes the screen with result 1.
                        myDBAdapter helper = new myDBAdapter(context);
                        helper.deleteAutobiography(AutobiographyRecordID);
                        Helpers.showMessage(context, "Deleted successfully.");
                        DeleteImagesByAutobiographyID(AutobiographyRecordID);
                        closeAddNewAutobiographyAct(view);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myDialogBox;
    }

    /**
     * Requests any image type through ACTION_GET_CONTENT wrapped in a chooser; the answer returns
     * to onActivityResult under PICK_File.
     */
    public void PickImageFromGalleryIntent(View view) {
        Intent photoPicker = new Intent();
        photoPicker.setType("image/*");
        photoPicker.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPicker, "Select Picture"), PICK_File);
    }

    /**
     * Removes every plain file in the images directory, not just this record's files, and then all
     * image rows.
     */
    public void DeleteAllImages(View view) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("images" , Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            File[] listOfFiles = directory.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    listOfFiles[i].delete();
                }
            }
        }
        helper.deleteAllAutobiographyImages();
    }

    public void showAutobiographyImages(View view) {
        Intent intent = new Intent(this, autobiography_images_list.class);
        intent.putExtra("AutobiographyRecordID", AutobiographyRecordID);
        intent.putExtra("Title", ((TextView) findViewById(R.id.txtTitle)).getText());
        // Request code 1 gets no handling here, since onActivityResult only reacts to PICK_File.
        startActivityForResult(intent, 1);
    }

    /**
     * Parses the combined date and time only so that bad input throws; the parsed value is
     * discarded, and SaveNewRecord parses it again.
     */
    private boolean validate() throws ParseException {
        boolean isSuccess = true;

        // The title is rejected only when it is exactly empty; a title of spaces passes.
        EditText Title = (EditText) findViewById(R.id.txtTitle);
        String dateString = ((EditText) findViewById(R.id.txtDateDisplay)).getText().toString();
        dateString = dateString + " " + ((EditText) findViewById(R.id.txtTimeDisplay)).getText().toString();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myDateFormat, Locale.US);
        simpleDateFormat.parse(dateString);

        if (Title.getText().toString().equals("") || Title.getText().toString().equals(null)) {
            isSuccess = false;
            Title.setError("Please enter any title");
        }
        return isSuccess;
    }

    private void checkSDCardPermissionsGranted() {
        try {
            isSDCardPermissionsGranted =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isSDCardPermissionsGranted != PackageManager.PERMISSION_GRANTED) {
                // When Android reports that a rationale should be shown, meaning the user declined
                // before, the no-permission message is shown instead of asking again. Otherwise
                // the request is made and its answer arrives in onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showNoPermissionsScreen(false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_SD_CARD);
                }
            }
        } catch(Exception ex) {
            Helpers.showMessage(this, "" + ex);
        }
    }

    // deletes all the images related to an autobiography
    public void DeleteImagesByAutobiographyID(long AutobiographyID) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("images" , Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            File[] listOfFiles = directory.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                // Matches files by name against the entries of AutobiographyImageList as it
                // stands, so picks that are queued but not yet saved are removed too.
                for (int r = 0; r < AutobiographyImageList.size(); r++) {
                    if (listOfFiles[i].isFile() && listOfFiles[i].getName().equals(AutobiographyImageList.get(r).FileName)) {
                        listOfFiles[i].delete();
                    }
                }
            }
        }
    }

    private void showNoPermissionsScreen(boolean permissionAllowed) {
        ScrollView view = (ScrollView) findViewById(R.id.addNewABMainScreen);
        LinearLayout layout = (LinearLayout) findViewById(R.id.noPermissionsMessage);
        // Exactly one of the form and the message is visible at any time.
        view.setVisibility(permissionAllowed ? View.VISIBLE : View.GONE);
        layout.setVisibility(permissionAllowed ? View.GONE : View.VISIBLE);
    }
}
