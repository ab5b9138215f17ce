package ch.selmevex.love.clock.pay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Date dialog that reports to a listener kept in a static field, so the most recent newInstance
 * call decides the receiver for every instance. month is zero-based.
 */
public class DatePickerFragment extends DialogFragment {

	private static DatePickerDialog.OnDateSetListener dateListener;

	public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener onDateSet, int year, int month, int day) {
		DatePickerFragment f = new DatePickerFragment();

		DatePickerFragment.dateListener = onDateSet;
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		f.setArguments(args);

		return f;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), DatePickerFragment.dateListener, getArguments().getInt("year"),
				getArguments().getInt("month"), getArguments().getInt("day"));
	}
}
