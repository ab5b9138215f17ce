package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class WidgetProviderTest {

	Application app;
	AppWidgetManager manager;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
	}

	/** Binds a widget of the given provider as a launcher does. */
	static void bind(Context context, int id, Class<?> provider) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, provider);
		info.initialLayout = R.layout.widget;
		shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
	}

	void update(Class<?> provider) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updateDrawsTheSavedWidget() {
		bind(app, 7, Widget.class);
		prefs.edit().putString("LoversName7", "Anna").putLong("BackgroundImage7", R.drawable.bgpink)
				.putString("TextColor7", "RED").putString("TelephoneNumber7", "0791234567")
				.putBoolean("ShowConfirmBeforeCall7", true).putBoolean("ALARMACTIVE7", true).putInt("ALARMINTERVALSECONDS7", 60)
				.commit();

		update(Widget.class);

		View widget = shadowOf(manager).getViewFor(7);
		TextView name = widget.findViewById(R.id.TxtLoversName);
		assertEquals("Anna", name.getText().toString());
		assertEquals(0xFFFF0000, name.getCurrentTextColor());
		assertEquals(R.drawable.bgpink, shadowOf(widget.findViewById(R.id.RelativeLayout01).getBackground()).getCreatedFromResId());
		// a number and no picture: the phone icon stands in the picture's place
		assertEquals(R.drawable.phone_icon_black, shadowOf(((ImageView) widget.findViewById(R.id.userImageView)).getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.logoLayout).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		widget.findViewById(R.id.PicturePart).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(PhoneCall.class.getName(), call.getComponent().getClassName());
		assertTrue(call.getBooleanExtra("confirmCall", false));

		widget.findViewById(R.id.refreshLayout).performClick();
		Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("ch.selmevex.love.clock.pay.UPDATE_DURATION", refresh.getAction());
		assertEquals(Widget.class.getName(), refresh.getComponent().getClassName());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
