/*
 * Shows the launcher's list of entries from myDBAdapter and routes to the entry editor, settings,
 * backup and import. onCreate wires the row click and then either shows the list or raises the
 * password dialog. The isLocked flag it sets stops onResume from loading rows until the right
 * password clears it. loadRecords is where the records field and the list adapter are replaced
 * together, and a row click indexes into that field, so the two must stay in step. Searching,
 * resuming, unlocking and importing each end in a call to loadRecords.
 */
package dorviro.com.autobiography;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher screen: the list of entries, the search over it, backup and import, and the way to
 * the entry and settings screens. With a password enabled in Settings the list stays hidden and
 * empty until the saved password is entered.
 */
public class MainActivity extends BaseActivity {
    /**
     * One adapter per screen, used for loading, searching and importing; backup goes through a
     * static method on the class instead.
     */
    myDBAdapter helper;
    /**
     * Holds the rows of the current adapter in the same order, so a list position indexes it
     * directly. It is null until the first loadRecords, and while locked the list has no rows that
     * could be clicked.
     */
    private ArrayList<AutobiographyRecord> records;
    /**
     * True from onCreate until the correct password is entered; while set, onResume does not load
     * rows.
     */
    private boolean isLocked;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_screen_toolbar);
        setSupportActionBar(toolbar);

        helper = new myDBAdapter(this);
        ((ListView) findViewById(R.id.lvRecords)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the list, so this relies on records being the list the
                // adapter was built from.
                AutobiographyRecord item = records.get(position);
                Intent intent = new Intent(MainActivity.this, AddNewAutobiography.class);
                // The editor gets the entry's values as extras, so it can fill its fields without
                // querying. The date travels as String.valueOf of the _Date value.
                intent.putExtra("AutobiographyRecordID", item._id);
                intent.putExtra("Title", item.Title);
                intent.putExtra("Notes", item.Notes);
                intent.putExtra("_Date", String.valueOf(item._Date));
                // No result is handled here; the list refreshes through onResume once the editor
                // closes.
                startActivityForResult(intent, 1);
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is read as a string. Any value other than the exact text "true", including the
        // "0" default when the preference is unset, leaves the lock off.
        isLocked = prefs.getString(SettingsFragment.KEY_PASSWORD_ENABLED, "0").equals("true");
        // When locked, the list keeps its layout state and gets no adapter. The onResume that
        // follows onCreate also skips loading, because isLocked is already set.
        if (isLocked) {
            showPasswordPrompt(prefs);
        } else {
            // This only reveals and optionally animates the list; the rows come from the onResume
            // that follows onCreate.
            showList(prefs);
        }
    }

    /**
     * Reloads whenever the screen comes back, so saved, deleted and imported entries show.
     */
    @Override protected void onResume() {
        super.onResume();
        if (!isLocked) {
            loadRecords();
        }
    }

    private void showList(SharedPreferences prefs) {
        ListView lvRecords = (ListView) findViewById(R.id.lvRecords);
        lvRecords.setVisibility(View.VISIBLE);
        // The slide-in runs only when the login-animation preference is true; when it is unset,
        // the default false skips it.
        if (prefs.getBoolean(SettingsFragment.KEY_LOGIN_ANIMATION, false)) {
            lvRecords.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        }
    }

    /**
     * Asks again after a wrong password; the dialog cannot be cancelled.
     */
    private void showPasswordPrompt(final SharedPreferences prefs) {
        // The layout also has a re-enter field, used elsewhere; only one entry is needed to
        // unlock, so that field is hidden.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.password_prompt, null);
        promptsView.findViewById(R.id.txtReenterPassword).setVisibility(View.GONE);
        final EditText txtPassword = (EditText) promptsView.findViewById(R.id.txtPassword);
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        // The typed text is compared with the password stored in default shared
                        // preferences under SettingsFragment.KEY_PASSWORD.
                        if (txtPassword.getText().toString().equals(prefs.getString(SettingsFragment.KEY_PASSWORD, ""))) {
                            // Clearing the flag first means later onResume calls also reload the
                            // list.
                            isLocked = false;
                            loadRecords();
                            showList(prefs);
                        } else {
                            Helpers.showMessage(MainActivity.this, "Incorrect password. Please try again");
                            // Each wrong try opens a new dialog, because pressing the positive
                            // button dismisses the current one.
                            showPasswordPrompt(prefs);
                        }
                    }
                })
                .show();
    }

    /**
     * Without search text or dates the whole list shows; otherwise the search narrows it.
     */
    private void loadRecords() {
        // The three fields are passed on as raw text; parsing the dates is left to the adapter's
        // search.
        String text = ((EditText) findViewById(R.id.txtSearchText)).getText().toString();
        String startDate = ((EditText) findViewById(R.id.txtSearchFrom)).getText().toString();
        String endDate = ((EditText) findViewById(R.id.txtSearchTo)).getText().toString();
        // The joined text is empty only when all three fields are empty. For example, empty text
        // and an empty start with an end of "12" join to "12", so the search path runs. A single
        // space also counts as input.
        records = (text + startDate + endDate).isEmpty() ? helper.getAutobiographyRecords()
                : helper.getAutobiographyRecordsBySearch(text, startDate, endDate);
        ((ListView) findViewById(R.id.lvRecords)).setAdapter(new screen_adapter(this, records));
    }

    /**
     * Takes a View so it can serve as the search button's click handler. It reruns the load with
     * whatever the fields hold now.
     */
    public void searchRecords(View view) {
        loadRecords();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_screen_app_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The new-entry path sends id 0 and no other extras; tapping a row sends the row's
            // real id.
            case R.id.btnNewAutobiography:
                Intent intent = new Intent(this, AddNewAutobiography.class);
                intent.putExtra("AutobiographyRecordID", 0L);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btnBackup:
                // The backup is a static call that reports success as a boolean. The message names
                // the fixed file name that importBackup reads back.
                Helpers.showMessage(this, myDBAdapter.backup(this) ? "Backup saved to autobiographyDB.bak" : "Backup failed, please check user permissions");
                break;
            case R.id.btnImport:
                importBackup();
                break;
            default:
                // Items not handled here go to the default handling; the handled ones fall through
                // to return true.
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void importBackup() {
        // The import reads the same fixed file name, at the root of external storage, that the
        // backup message reports.
        File backupDB = new File(Environment.getExternalStorageDirectory(), "autobiographyDB.bak");
        // Each known return code of importDB maps to one message, and any other code gets the
        // generic read failure.
        switch (helper.importDB(this, backupDB.getPath())) {
            case 1:
                Helpers.showMessage(this, "Imported successfully");
                break;
            case 0:
                Helpers.showMessage(this, "Cannot import: storage is not writable or the copy failed");
                break;
            case -1:
                Helpers.showMessage(this, "Cannot import: the backup lacks a column of the entries table");
                break;
            case -2:
                Helpers.showMessage(this, "Cannot import: the file is not a backup database or has no entries table");
                break;
            default:
                Helpers.showMessage(this, "Cannot import: the backup could not be read");
                break;
        }
        // The list is reloaded whatever the outcome, so a successful import shows at once. After a
        // failure, the same data reloads.
        loadRecords();
    }
}
