/*
 * Opens a date picker for the relation start date, seeded with the settings fragment's current
 * year, zero-based month and day fields, and passes that fragment to the picker.
 */
package ch.selmevex.love.clock.pay;

import android.view.View;

class DateButtonListener implements View.OnClickListener {
	final RelationSettingsFragment relationSettingsFragment;
	
	DateButtonListener(RelationSettingsFragment relationSettingsFragment) {
		this.relationSettingsFragment = relationSettingsFragment;
	}
	
	public void onClick(View v) {
		// Handle clicks for the set_date_button

		DatePickerFragment date = DatePickerFragment.newInstance(this.relationSettingsFragment, this.relationSettingsFragment.year,  this.relationSettingsFragment.month,  
				this.relationSettingsFragment.day);

		// The "RelationStartDate" tag names the dialog in the settings fragment's fragment
		// manager.
		date.show(this.relationSettingsFragment.getFragmentManager(),"RelationStartDate");
        
	}
}
