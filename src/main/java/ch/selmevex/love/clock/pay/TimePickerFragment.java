package ch.selmevex.love.clock.pay;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time dialog that reports to the fragment given in newInstance, kept as its target fragment so
 * that the fragment manager hands the dialog the recreated fragment after a rotation.
 */
public class TimePickerFragment extends DialogFragment {

	public static TimePickerFragment newInstance (TimePickerDialog.OnTimeSetListener onTimeSet, int hour, int minute) {
		TimePickerFragment f = new TimePickerFragment();

		// Supply hour and minute as arguments.
		f.setTargetFragment((Fragment) onTimeSet, 0);
		Bundle args = new Bundle();
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		f.setArguments(args);

		return f;
	}


	// The dialog reports the chosen time to the listener given in newInstance()
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();

		// These defaults apply only when the arguments lack a key. Calendar.HOUR is the 12-hour
		// field, 0 to 11.
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);


		return new TimePickerDialog(getActivity(),
				(TimePickerDialog.OnTimeSetListener) getTargetFragment(),
				getArguments().getInt("hour", hour),
				getArguments().getInt("minute", minute),
				DateFormat.is24HourFormat(getActivity().getApplicationContext()));
	}   


}
