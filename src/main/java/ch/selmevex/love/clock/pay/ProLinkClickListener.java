package ch.selmevex.love.clock.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page, as MainActivity's rate item does.
 */
class ProLinkClickListener implements View.OnClickListener {

	final Activity activity;

	ProLinkClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ch.selmevex.love.clock.pay")));
	}
}
