/*
 * Opens a time picker seeded with the settings fragment's hour and minute. TimePickerFragment
 * keeps that fragment as its target, so the chosen time reaches its onTimeSet.
 */
package ch.selmevex.love.clock.pay;

import android.view.View;

class TimeButtonListener implements View.OnClickListener {
	final RelationSettingsFragment relationSettingsFragment;

	TimeButtonListener(RelationSettingsFragment relationSettingsFragment) {
		this.relationSettingsFragment = relationSettingsFragment;
	}

	public void onClick(View v) {
		// Handle clicks for the set_time_button
		TimePickerFragment.newInstance(this.relationSettingsFragment, this.relationSettingsFragment.hour, this.relationSettingsFragment.minute)
			.show(this.relationSettingsFragment.getFragmentManager(),"RelationStartTime");
        
	}
}
