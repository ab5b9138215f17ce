/*
 * Keeps the fragment's alarm flag in step with the toggle button, then shows or hides the interval
 * controls to match.
 */
package ch.selmevex.love.clock.pay;

import android.view.View;

class AlarmToggleListener implements View.OnClickListener {

	final ClockSettingsFragment fragment;

	AlarmToggleListener(ClockSettingsFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onClick(View v) {
		if (fragment.alarmToggle.isChecked()) {
			fragment.alarmActive = true;
		} else {
			fragment.alarmActive = false;
		}

		fragment.updateAlarmVisibility();

	}
}
