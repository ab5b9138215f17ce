/*
 * Records which background the user taps in the gallery. The tapped position is turned into a
 * background id by the fragment's adapter and held in selectedBackground, which saveViewState
 * later copies into the stored background.
 */
package ch.selmevex.love.clock.pay;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class BackgroundClickListener implements
		AdapterView.OnItemClickListener {

	final ClockSettingsFragment fragment;

	BackgroundClickListener(ClockSettingsFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Log.d("SettingsActivity", "Selected Background:" + position + ", "
				+ v.getBackground());
		fragment.selectedBackground = fragment.backgroundAdapter
				.backgroundIdAt(position);
		Log.d("SettingsActivity", "selectedBackground:"
				+ fragment.selectedBackground);
	}

}
