package ch.selmevex.love.clock.pay;

import android.content.DialogInterface;

/**
 * Yes in PhoneCall's dialog: dials the loaded number.
 */
class CallConfirmListener implements DialogInterface.OnClickListener {

	final PhoneCall phoneCall;

	CallConfirmListener(PhoneCall phoneCall) {
		this.phoneCall = phoneCall;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		phoneCall.dial(phoneCall.phoneNumber);
	}
}
