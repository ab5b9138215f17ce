/*
 * Stores the alarm interval the user picks in the settings fragment: the spinner shows labels from
 * one array, while the value kept in selectedAlarmInterval, later parsed as a whole number by
 * saveViewState, comes from a parallel values array at the same position.
 */
package ch.selmevex.love.clock.pay;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AlarmIntervalSelectListener implements
		AdapterView.OnItemSelectedListener {

	final ClockSettingsFragment fragment;

	AlarmIntervalSelectListener(ClockSettingsFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		Log.d("SettingsActivity", "AlarmInterval selected:"
				+ parent.getItemAtPosition(position).toString());
		fragment.selectedAlarmInterval = fragment.alarmIntervalValuesAdapter
				.getItem(position).toString();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}

}
