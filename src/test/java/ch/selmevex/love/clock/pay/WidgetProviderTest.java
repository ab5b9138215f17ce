/*
 * Robolectric tests for the widget providers Widget and LoveClock22, driven by the broadcasts a
 * launcher sends. Each test binds a widget id through the shadow AppWidgetManager and writes keys
 * named with that id into "LoveClockSettings". It then sends the provider ACTION_APPWIDGET_UPDATE
 * and idles the main looper so the receiver and its posted work run, then reads the views the
 * shadow manager applied. The checks cover the drawn name, color, background and picture area, and
 * the intents behind the logo, picture and refresh areas. They also cover the repeating alarm, and
 * that deleting a widget removes every key of that id and cancels the alarm. bind is shared with
 * the other test classes.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// The shared widget layout is given for every bound id, whatever provider class is named.
		info.initialLayout = R.layout.widget;
		shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
	}

	void update(Class<?> provider) {
		// The intent carries no widget ids, yet the tests then find the bound widget drawn, so the
		// provider works from the ids bound to its component.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updateDrawsTheSavedWidget() {
		bind(app, 7, Widget.class);
		// Every key ends in the widget id, 7 here, so values of different widgets never share a
		// key.
		prefs.edit().putString("LoversName7", "Anna").putLong("BackgroundImage7", R.drawable.bgpink)
				.putString("TextColor7", "RED").putString("TelephoneNumber7", "0791234567")
				.putBoolean("ShowConfirmBeforeCall7", true).putBoolean("ALARMACTIVE7", true).putInt("ALARMINTERVALSECONDS7", 60)
				.commit();

		update(Widget.class);

		View widget = shadowOf(manager).getViewFor(7);
		TextView name = widget.findViewById(R.id.TxtLoversName);
		assertEquals("Anna", name.getText().toString());
		// The stored string "RED" is drawn as opaque red, 0xFFFF0000.
		assertEquals(0xFFFF0000, name.getCurrentTextColor());
		assertEquals(R.drawable.bgpink, shadowOf(widget.findViewById(R.id.RelativeLayout01).getBackground()).getCreatedFromResId());
		// a number and no picture: the phone icon stands in the picture's place
		assertEquals(R.drawable.phone_icon_black, shadowOf(((ImageView) widget.findViewById(R.id.userImageView)).getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.logoLayout).performClick();
		// The logo opens the settings activity with the widget's id as its extra.
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		widget.findViewById(R.id.PicturePart).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(PhoneCall.class.getName(), call.getComponent().getClassName());
		// The stored confirm-before-call flag travels to PhoneCall as the "confirmCall" extra.
		assertTrue(call.getBooleanExtra("confirmCall", false));

		widget.findViewById(R.id.refreshLayout).performClick();
		// The refresh area sends a broadcast, not an activity, back to the provider with its own
		// UPDATE_DURATION action.
		Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("ch.selmevex.love.clock.pay.UPDATE_DURATION", refresh.getAction());
		assertEquals(Widget.class.getName(), refresh.getComponent().getClassName());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The stored 60 seconds become a 60000 ms repeat interval.
		assertEquals(60000, alarm.interval);
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deletingRemovesTheWidgetsKeysAndAlarm() {
		bind(app, 9, LoveClock22.class);
		// the settings screen's Save writes every key of the widget, and its pause the tab
		ActivityController<SettingsActivity> settings = SettingsActivityTest.open(9);
		// Save writes every key of widget 9, and the pause below adds the tab memory, so the
		// delete has a full set to remove.
		shadowOf(settings.get()).clickMenuItem(R.id.save_settings);
		settings.pause();
		ShadowLooper.idleMainLooper();
		// A key of widget 8 is added to show the delete removes only keys of id 9, not the whole
		// file.
		prefs.edit().putBoolean("ALARMACTIVE9", true).putString("LoversName8", "Bea").commit();
		update(LoveClock22.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// ALARMACTIVE9 being true makes the update schedule an alarm, giving the delete one to
		// cancel.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, LoveClock22.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
		ShadowLooper.idleMainLooper();

		// The other widget's key is the only one left: every key of widget 9, whichever tab wrote
		// it, is gone.
		assertEquals("[LoversName8]", prefs.getAll().keySet().toString());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/** The four picture cases, one after another on the same widget, as its host reapplies each update. */
	@Test
	public void pictureCases() {
		bind(app, 5, Widget.class);
		// A 3x2 green bitmap is PNG-encoded and stored as Base64; the assertions then read its
		// green pixel and width 3 from the widget, so the picture shown comes from this stored
		// value.
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		prefs.edit().putLong("BackgroundImage5", R.drawable.bgyellow).putString("UserImage5", "/sdcard/anna.jpg")
				.putBoolean("UserImageVisible5", true)
				.putString("UserImageRotatedBase64" + 5, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
		update(Widget.class); // a picture, no number: the picture alone
		View widget = shadowOf(manager).getViewFor(5);
		ImageView picture = widget.findViewById(R.id.userImageView), phone = widget.findViewById(R.id.phoneIcon);
		// Pixel (2, 1) is the bottom-right corner of the 3x2 bitmap.
		assertEquals(Color.GREEN, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(2, 1));
		assertEquals(View.INVISIBLE, phone.getVisibility());

		prefs.edit().putString("TelephoneNumber5", "0791234567").putBoolean("UserImageVisible5", false).commit();
		update(Widget.class); // a number, the picture not shown: the phone icon in its place
		// With the picture hidden, the phone icon goes into the picture view itself while the
		// separate phone icon view stays invisible.
		assertEquals(R.drawable.phone_icon_black, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.INVISIBLE, phone.getVisibility());

		prefs.edit().putBoolean("UserImageVisible5", true).commit();
		update(Widget.class); // both: the picture and the small call icon
		assertEquals(3, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.VISIBLE, phone.getVisibility());
		// Only when both a picture and a number are present is the separate view shown, with the
		// small icon.
		assertEquals(R.drawable.phone_icon_black_small, shadowOf(phone.getDrawable()).getCreatedFromResId());

		// UserImageVisible5 stays true and the Base64 picture stays stored, yet the placeholder
		// appears, so removing the path key alone counts as no picture.
		prefs.edit().remove("TelephoneNumber5").remove("UserImage5").commit();
		update(Widget.class); // neither
		assertEquals(R.drawable.image_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.INVISIBLE, phone.getVisibility());
	}
}
