package ch.selmevex.love.clock.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Opens this app's store page; MainActivity's rate item opens it through openStorePage too.
 */
class ProLinkClickListener implements View.OnClickListener {

	final Activity activity;

	ProLinkClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		openStorePage(activity);
	}

	/**
	 * Only logs when no app handles market links.
	 */
	static void openStorePage(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ch.selmevex.love.clock.pay")));
		} catch (ActivityNotFoundException e) {
			Log.e("ProLinkClickListener", "No app opens the store page", e);
		}
	}
}
