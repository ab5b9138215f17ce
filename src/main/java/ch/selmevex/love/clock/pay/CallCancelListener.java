package ch.selmevex.love.clock.pay;

import android.content.DialogInterface;

/**
 * No in PhoneCall's dialog: closes the screen without calling.
 */
class CallCancelListener implements DialogInterface.OnClickListener {

	final PhoneCall phoneCall;

	CallCancelListener(PhoneCall phoneCall) {
		this.phoneCall = phoneCall;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		phoneCall.finish();
	}
}
