/*
 * Records the text colour picked in the spinner by taking the item at the same position from a
 * parallel values array, so both arrays must list colours in the same order; saveViewState later
 * stores it.
 */
package ch.selmevex.love.clock.pay;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class TextColorSelectListener implements AdapterView.OnItemSelectedListener {

	final ClockSettingsFragment fragment;

	TextColorSelectListener(ClockSettingsFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Log.d("SettingsActivity", "Textcolor selected:"
				+ parent.getItemAtPosition(pos).toString());

		fragment.selectedTextColor = fragment.textColorValuesAdapter.getItem(pos)
				.toString();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}

}
