/*
 * Turns seekbar progress into a rotation in degrees for the partner photo, writing the label text
 * and the userImageRotation string straight into fields of the PartnerSettingsFragment it was
 * given. The visibleByDefault flag lets one progress change pass without redrawing; later changes
 * call updateImagePreview.
 */
package ch.selmevex.love.clock.pay;

import android.widget.SeekBar;

/*
 * Class that holds the listener for the seekbar for setting the rotation of the User Photo
 * The listener gets called, if the user moves the seekbars slider.
 */
class DegreeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final PartnerSettingsFragment settings;
	
	/**
	 * Default constructor
	 * @param settings The partner settings fragment which holds the settings view containing the seekbar
	 */
	DegreeSeekBarListener(PartnerSettingsFragment settings){
		this.settings = settings;
	}
	
	/*
	 * Each step has 10 degree. E.g. 30 progress results in 30 * 10 = 300 degree
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 9 gives 90, and the label reads "90" followed by the degreeText string.
		int degree = progress * 10;
		settings.rotationValueView.setText(String.valueOf(degree) + " " + settings.getResources().getString(R.string.degreeText));
		settings.userImageRotation = String.valueOf(degree);
		
		// The flag is cleared here, so exactly one redraw is skipped each time the fragment sets
		// it.
		if(settings.visibleByDefault){
			// skip the first update, only reset the flag
			settings.visibleByDefault = false;
		}else{
			// The user changed the rotation, lets render the image again
			settings.updateImagePreview();
		}
	}

	/**
	 * Touch start and stop need no work, because every change is handled in onProgressChanged.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
