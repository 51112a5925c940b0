/*
 * Builds the settings screen from an XML preference resource and links two checkboxes to the
 * default SharedPreferences: one turns a login password on or off, and the other stores whether
 * the login animation plays. Toggling the password box opens a dialog that either creates the
 * first password or checks the stored one. Every outcome of that dialog ends in
 * markPasswordEnabledFlagPref, which copies the box's state into the "ispasswordenabled" string
 * flag and enables the change-password entry to match. That entry opens a second dialog, which
 * replaces the stored password once the old one is typed.
 */
package dorviro.com.autobiography;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Keys in the default SharedPreferences. The dialog code spells the same keys as literals
     * ("password", "passwordAlreadySaved", "ispasswordenabled"), so renaming a constant without
     * editing those literals splits the data across two keys.
     */
    static final String KEY_USERNAME = "username";
    static final String KEY_PASSWORD = "password";
    /**
     * Stored as the string "true" or "false" (String.valueOf of the checkbox state), not as a
     * boolean; onCreate reads it with getString and compares it against "true".
     */
    static final String KEY_PASSWORD_ENABLED = "ispasswordenabled";
    static final String KEY_LOGIN_ANIMATION = "loginanimation";
    /**
     * Holds "1" once a password has been committed and reads as "0" before that; it decides
     * whether the prompt asks for a new password twice or checks the stored one.
     */
    static final String KEY_PASSWORDSAVED = "passwordAlreadySaved";
    CheckBoxPreference pref_enable_password;
    CheckBoxPreference pref_login_animation;
    Preference btnChangePassword;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.getActivity().setTheme(R.style.PreferenceTheme);

        // Must run before the findPreference calls, because those keys only exist once the XML is
        // loaded, and the listener calls below would fail on null.
        addPreferencesFromResource(R.xml.preferences);

        /*******  Manage password  *******/
        pref_enable_password = (CheckBoxPreference) getPreferenceManager().findPreference("pref_enable_password");
        // For a CheckBoxPreference, newValue is the Boolean state the user just chose. Returning
        // true lets the box take that state at once while the dialog is still open. The dialog's
        // handlers then either keep that state or flip it back with setChecked.
        pref_enable_password.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                showPasswordPrompt((boolean)newValue, pref_enable_password);
                return true;
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key reads as "0", which is not "true", so the change button starts disabled
        // until a password has been enabled.
        String isPasswordEnabled = prefs.getString(KEY_PASSWORD_ENABLED, "0");

        btnChangePassword = findPreference("pref_ChangePassword");
        btnChangePassword.setEnabled(false);
        // The click listener is attached here only when the flag is already on;
        // markPasswordEnabledFlagPref attaches it for a password enabled later.
        if (isPasswordEnabled.equals("true")) {
            btnChangePassword.setEnabled(true);
            btnChangePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showPasswordChangePrompt();
                    return true;
                }
            });
        }

        /*******   Animation on login  *******/
        pref_login_animation = (CheckBoxPreference) getPreferenceManager().findPreference("pref_login_animation");
        pref_login_animation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // prefs is the local from onCreate, captured by this listener. Boolean.valueOf of
                // the string form stores true only for "true" (ignoring case), and commit writes
                // synchronously before the listener returns.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean(KEY_LOGIN_ANIMATION, Boolean.valueOf(newValue.toString()));
                ed.commit();

                return true;
            }
        });


    }

    /**
     * With a null editor it opens its own, and every caller here passes null. Example: after a
     * first password is saved with the box checked, the flag becomes "true" and the button is
     * enabled; after Cancel flips the box back to unchecked, the flag becomes "false" and the
     * button is disabled.
     */
    private void markPasswordEnabledFlagPref(SharedPreferences.Editor ed, SharedPreferences prefs) {
        if (ed == null)
            ed = prefs.edit();
        ed.putString("ispasswordenabled", String.valueOf(pref_enable_password.isChecked()));
        ed.commit();
        btnChangePassword.setEnabled(pref_enable_password.isChecked());
        // Setting the listener on every call is what makes the button work for a password enabled
        // after onCreate ran, when no listener had been attached.
        btnChangePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPasswordChangePrompt();
                return true;
            }
        });
    }

    /**
     * checked is the state the user just chose for the box. The values read from prefs below are
     * captured when the dialog opens, and the handlers compare against those copies.
     */
    private void showPasswordPrompt(final boolean checked,final CheckBoxPreference pref_enable_password) {
        Activity act = getActivity();
        LayoutInflater li = LayoutInflater.from(act);
        View promptsView = li.inflate(R.layout.password_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act, R.style.AlertDialogCustom);

        alertDialogBuilder.setView(promptsView);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        final String ispasswordsaved = prefs.getString("passwordAlreadySaved", "0");
        String ispasswordenabled = prefs.getString("ispasswordenabled", "0");
        final String savedpassword = prefs.getString("password", "");

        final EditText txtPassword = (EditText) promptsView.findViewById(R.id.txtPassword);
        final EditText txtReenterPassword = (EditText) promptsView.findViewById(R.id.txtReenterPassword);
        // Once a password is saved, only the current password is asked for, so the confirm field
        // is hidden and stays empty.
        if (ispasswordsaved.equals("1"))
            txtReenterPassword.setVisibility(View.GONE);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String password = txtPassword.getText().toString();
                                String reenterpassword = txtReenterPassword.getText().toString();
                                // First time: the password must be non-empty and typed the same
                                // twice. "abc"/"abc" stores "abc", sets the saved flag to "1" and
                                // records "true"; "abc"/"abd" unchecks the box and records
                                // "false".
                                if (ispasswordsaved.equals("0")) {
                                    if (password.equals("") == false && password.equals(reenterpassword)) {
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putString("password", password);
                                        // The saved flag is set only when the password write
                                        // succeeded, so a failed commit leaves the next prompt in
                                        // first-time mode.
                                        Boolean saved = ed.commit();
                                        if (saved) {
                                            ed = prefs.edit();
                                            ed.putString("passwordAlreadySaved", "1");
                                            ed.commit();
                                        }
                                        markPasswordEnabledFlagPref(null, prefs);
                                    } else {
                                        pref_enable_password.setChecked(false); //set checkbox to false
                                        markPasswordEnabledFlagPref(null, prefs);//set flag in preferences
                                        Helpers.showMessage(getActivity(), "Passsword mismatch. Please try again");
                                    }
                                } else if (ispasswordsaved.equals("1")) {
                                    // Whether the lock is being turned on or off, the typed value
                                    // must equal the stored one. It is written back unchanged and
                                    // the flag follows the box, so unchecking with the right
                                    // password stores "false" while the password itself stays
                                    // saved.
                                    if (savedpassword.equals(password)) {
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putString("password", password);
                                        Boolean saved = ed.commit();
                                        if (saved) {
                                            ed = prefs.edit();
                                            ed.putString("passwordAlreadySaved", "1");
                                            ed.commit();
                                        }
                                        markPasswordEnabledFlagPref(null, prefs);
                                    } else {
                                        // A wrong password sets the box to the opposite of
                                        // checked, which is its state before the tap, and the flag
                                        // is rewritten to match.
                                        pref_enable_password.setChecked((checked == true) ? false : true); //flip checkbox back
                                        markPasswordEnabledFlagPref(null, prefs);//set flag in preferences
                                        Helpers.showMessage(getActivity(), "Incorrect passsword. Please try again");
                                    }
                                }
                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // undo the checkbox change and close the dialog
                                pref_enable_password.setChecked((checked == true) ? false : true);
                                markPasswordEnabledFlagPref(null, prefs);
                                dialog.cancel();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {

                        // onKey runs for every key event, so only back reverts the checkbox,
                        // closes the dialog and re-syncs the flag. Returning false leaves normal
                        // key handling in place.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            pref_enable_password.setChecked((checked == true) ? false : true);
                            dialog.cancel();
                            markPasswordEnabledFlagPref(null, prefs);
                        }
                        return false;
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Acts only when a password is already saved. It stores the first field when it is non-empty,
     * both fields match and the current password was typed, and otherwise shows a message. Nothing
     * on this path changes the enabled flag.
     */
    private void showPasswordChangePrompt() {
        Activity act = getActivity();
        // get password_prompt view
        LayoutInflater li = LayoutInflater.from(act);
        View promptsView = li.inflate(R.layout.password_prompt, null);
        // set password_prompt view to alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act, R.style.AlertDialogCustom);

        alertDialogBuilder.setView(promptsView);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        // Read once when the dialog opens; the old-password check on OK compares against this
        // copy.
        final String ispasswordsaved = prefs.getString("passwordAlreadySaved", "0");
        final String savedpassword = prefs.getString("password", "");


        final EditText txtPassword = (EditText) promptsView.findViewById(R.id.txtPassword);
        final EditText txtReenterPassword = (EditText) promptsView.findViewById(R.id.txtReenterPassword);
        // The stored password must be typed here before it can be replaced.
        final EditText txtOldPassword = (EditText) promptsView.findViewById(R.id.txtOldPassword);
        // The layout is the same one the enable prompt uses; this dialog makes the old-password
        // field visible because it needs that field.
        txtOldPassword.setVisibility(View.VISIBLE);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String password = txtPassword.getText().toString();
                                String reenterpassword = txtReenterPassword.getText().toString();
                                // If no password was saved, OK does nothing and the dialog simply
                                // closes.
                                if (ispasswordsaved.equals("1")) {
                                    if (password.equals("") == false && password.equals(reenterpassword)) {
                                        // The new/confirm pair is checked before the old password.
                                        // With "abc" saved, typing "abc" as the old password and
                                        // "xyz" twice stores "xyz"; typing "abd" as the old
                                        // password keeps "abc".
                                        if (!savedpassword.equals(txtOldPassword.getText().toString())) {
                                            Helpers.showMessage(getActivity(), "Incorrect passsword. Please try again");
                                            return;
                                        }
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putString("password", password);
                                        Boolean saved = ed.commit();
                                        if(saved){
                                            ed = prefs.edit();
                                            ed.putString("passwordAlreadySaved", "1");
                                            ed.commit();
                                        }
                                    } else {
                                        Helpers.showMessage(getActivity(), "Passsword mismatch. Please try again");
                                    }
                                }
                            }

                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                        // The back key closes the dialog without saving.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            dialog.cancel();
                        return false;
                    }
                });



        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void updateTheme() {
    }


}
