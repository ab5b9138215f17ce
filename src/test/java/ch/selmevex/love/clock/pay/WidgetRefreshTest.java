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
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;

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
		return DurationPagesTest.number(pages.getView(0, null, new AdapterViewFlipper(app)), R.id.txtSeconds);
	}

	void alarm(Intent intent) {
		app.sendBroadcast(intent.setComponent(new ComponentName(app, AlarmManagerBroadcastReceiver.class)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aTapOrAnAlarmCountsOnAndAnAlarmWithoutWidgetChangesNothing() throws Exception {
		WidgetProviderTest.bind(app, 8, Widget.class);
		app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE).edit().putString("TelephoneNumber8", "0791234567")
				.putLong("RelationStartDateYear8", 2020).putLong("RelationStartDateMonth8", 0).putLong("RelationStartDateDay8", 1)
				.putLong("RelationStartHour8", 0).putLong("RelationStartMinute8", 0).putLong("RelationStartSecond8", 0)
				.putString("YYMMDD8", "false").putString("SECONDS8", "true").commit();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, Widget.class)));
		ShadowLooper.idleMainLooper();
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(8);
		// the first setup, no background saved: the phone icon for the layout's own dark background
		assertEquals(R.drawable.phone_icon_white, shadowOf(((ImageView) widget.findViewById(R.id.userImageView)).getDrawable()).getCreatedFromResId());
		Adapter pages = ((AdapterView<?>) widget.findViewById(R.id.duration_view)).getAdapter();
		double shown = seconds(pages);

		Thread.sleep(1100);
		widget.findViewById(R.id.refreshLayout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(seconds(pages) > shown);
		shown = seconds(pages);

		Thread.sleep(1100);
		alarm(new Intent());
		assertEquals(shown, seconds(pages), 0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		alarm(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
		assertTrue(seconds(pages) > shown);
	}
}
