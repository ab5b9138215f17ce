package ch.selmevex.love.clock.pay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Date dialog that reports to the fragment given in newInstance, kept as its target fragment so
 * that the fragment manager hands the dialog the recreated fragment after a rotation. month is
 * zero-based.
 */
public class DatePickerFragment extends DialogFragment {

	public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener onDateSet, int year, int month, int day) {
		DatePickerFragment f = new DatePickerFragment();

		f.setTargetFragment((Fragment) onDateSet, 0);
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		f.setArguments(args);

		return f;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getTargetFragment(), getArguments().getInt("year"),
				getArguments().getInt("month"), getArguments().getInt("day"));
	}
}
