/*
 * Stand-in for the ad service, which is not rebuilt here: loadAd shows no ad and does nothing else.
 */
package ch.selmevex.love.clock.pay;

import android.app.Activity;

class AdLoader {

	AdLoader(Activity activity) {
	}

	void loadAd() {
	}
}
