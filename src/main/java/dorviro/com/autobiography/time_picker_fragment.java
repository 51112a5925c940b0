package dorviro.com.autobiography;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Time dialog opened by AddNewAutobiography. It starts at the current time, in 24-hour form like
 * txtTimeDisplay, and hands the pick to the activity's onTimeSet.
 */
public class time_picker_fragment extends DialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
    }
}
