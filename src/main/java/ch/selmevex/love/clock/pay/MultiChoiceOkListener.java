package ch.selmevex.love.clock.pay;

import android.content.DialogInterface;

/**
 * OK closes the dialog as a cancel does, so MultiSpinner.onCancel updates the label and hands the
 * checks on.
 */
class MultiChoiceOkListener implements DialogInterface.OnClickListener {

	MultiChoiceOkListener(MultiSpinner spinner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
