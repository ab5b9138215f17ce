/*
 * Robolectric test of refreshing widget 8's duration pages. A tap on the refresh area, or an alarm
 * broadcast that names the widget, makes the page's seconds count grow. An alarm broadcast without
 * a widget id leaves the shown value unchanged and ends with its wake lock released. The pages
 * come from DurationPagesTest.pages with a fixed start at the beginning of 2020. Seconds are read
 * from the first page view, built by WidgetHostAdapter from the widget's factory and refreshed
 * through WidgetHostManager when the widget's data changes.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Its own host shadow gives this test its own sandbox: the provider's static icon fields start as in a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WidgetHostAdapter.class, WidgetHostManager.class })
public class WidgetRefreshTest {

	Application app = RuntimeEnvironment.getApplication();

	double seconds(Adapter pages) throws Exception {
		// Builds a new first-page view on each call, so it reflects the factory's current data;
		// the flipper only serves as a parent with a context.
		return DurationPagesTest.number(pages.getView(0, null, new AdapterViewFlipper(app)), R.id.txtSeconds);
	}

	void alarm(Intent intent) {
		// Sent as an explicit broadcast to the alarm receiver, with whatever extras the test put
		// on the intent.
		app.sendBroadcast(intent.setComponent(new ComponentName(app, AlarmManagerBroadcastReceiver.class)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aTapOrAnAlarmCountsOnAndAnAlarmWithoutWidgetChangesNothing() throws Exception {
		// A number with no picture saved makes the phone icon fill the picture view, which the
		// assertion below checks.
		app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE).edit().putString("TelephoneNumber8", "0791234567").commit();
		Calendar start = Calendar.getInstance();
		start.set(2020, 0, 1, 0, 0, 0);
		Adapter pages = new DurationPagesTest().pages(8, start, "YYMMDD=false", "SECONDS=true");
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(8);
		// the first setup, no background saved: the phone icon for the layout's own dark background
		assertEquals(R.drawable.phone_icon_white, shadowOf(((ImageView) widget.findViewById(R.id.userImageView)).getDrawable()).getCreatedFromResId());
		double shown = seconds(pages);

		// Sleeping past one second ensures a recount gives a larger seconds value than the one
		// read before.
		Thread.sleep(1100);
		widget.findViewById(R.id.refreshLayout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(seconds(pages) > shown);
		shown = seconds(pages);

		Thread.sleep(1100);
		alarm(new Intent());
		// A delta of 0: the alarm without a widget id leaves the shown seconds exactly as they
		// were.
		assertEquals(shown, seconds(pages), 0);
		// Even that alarm ends with the latest wake lock no longer held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		alarm(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
		assertTrue(seconds(pages) > shown);
	}
}
