/*
 * Robolectric tests for the relation tab of the settings screen. They store a relationship start
 * for widget 8, open the settings activity on that widget and switch to the second action-bar tab.
 * They then check how the stored date and time are shown, changed through the date and time
 * dialogs and written back on save. The helpers open a dialog by clicking its button and press its
 * positive button, idling the main looper after each step so posted work runs before the
 * assertions. The device's 12/24-hour setting goes into Settings.System first, and the second test
 * shows the display follows it when it changes later too.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class RelationTabTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
	/**
	 * Kept in a field so a test can recreate the activity, as a screen turn does, after
	 * openRelationTab has returned.
	 */
	ActivityController<SettingsActivity> controller;

	/** Opens the settings of widget 8 on the relation tab, with the start 20.06.2015 09:30:09 stored. */
	Activity openRelationTab(String clock) {
		// Written before the activity is created so the first display already uses it; the tests
		// pass "12" or "24".
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, clock);
		WidgetProviderTest.bind(app, 8, Widget.class);
		// The month is stored zero-based as Calendar counts it, so 5 shows as 06 in "20.06.2015";
		// commit rather than apply so the write has finished before the activity reads the keys.
		prefs.edit().putLong("RelationStartDateYear8", 2015).putLong("RelationStartDateMonth8", 5).putLong("RelationStartDateDay8", 20)
				.putLong("RelationStartHour8", 9).putLong("RelationStartMinute8", 30).putLong("RelationStartSecond8", 9).commit();
		controller = SettingsActivityTest.open(8);
		Activity activity = controller.get();
		// Index 1 is the relation tab; idling lets the tab switch run so its views exist for
		// findViewById.
		activity.getActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns whichever dialog was shown last, so callers cast it to the picker dialog they expect
	 * from the button they clicked.
	 */
	static AlertDialog open(Activity activity, int button) {
		activity.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks hour:minute in the time dialog; gives its 24-hour mode and what time_set then shows. */
	static String pickTime(Activity activity, int hour, int minute) {
		AlertDialog dialog = open(activity, R.id.set_time_button);
		// The time dialog uses the platform's own layout, so its picker is found by the framework
		// id looked up from the system resources.
		TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		picker.setHour(hour);
		picker.setMinute(minute);
		ok(dialog);
		// The seconds are not part of the dialog, so they stay as stored: picking 13:05 in 12-hour
		// mode gives "false 1:05:09 PM".
		return picker.is24HourView() + " " + text(activity, R.id.time_set);
	}

	@Test
	public void pickedDateAndTimeShowAndAreSaved() {
		Activity activity = openRelationTab("24");
		assertEquals("20.06.2015", text(activity, R.id.date_set));
		assertEquals("09:30:09", text(activity, R.id.time_set));

		// the time dialog, open while the screen turns, reports to the page shown after it
		open(activity, R.id.set_time_button);
		// The dialog opened before the recreation is still the latest shown, and the assertion
		// below shows its result lands in the new activity's view.
		activity = controller.recreate().get();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 45);
		ok(time);
		assertEquals("21:45:09", text(activity, R.id.time_set));

		DatePickerDialog date = (DatePickerDialog) open(activity, R.id.set_date_button);
		DatePicker picker = date.getDatePicker();
		// The date dialog starts at the stored date, with the month still zero-based (5 for June).
		assertEquals(2015, picker.getYear());
		assertEquals(5, picker.getMonth());
		assertEquals(20, picker.getDayOfMonth());
		// Month 0 is January: it shows as "31.01.2019" and is saved as 0.
		date.updateDate(2019, 0, 31);
		ok(date);
		assertEquals("31.01.2019", text(activity, R.id.date_set));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.save_settings));
		assertEquals(2019, prefs.getLong("RelationStartDateYear8", 0));
		// Default -1 so a missing key cannot pass as the expected 0.
		assertEquals(0, prefs.getLong("RelationStartDateMonth8", -1));
		assertEquals(31, prefs.getLong("RelationStartDateDay8", 0));
		assertEquals(21, prefs.getLong("RelationStartHour8", 0));
		assertEquals(45, prefs.getLong("RelationStartMinute8", 0));
		assertEquals(9, prefs.getLong("RelationStartSecond8", 0));
	}

	@Test
	public void timeShowsAsTheDeviceClockIsSet() {
		Activity activity = openRelationTab("12");
		// In 12-hour form the hour has no leading zero and AM or PM follows the seconds.
		assertEquals("9:30:09 AM", text(activity, R.id.time_set));
		assertEquals("false 1:05:09 PM", pickTime(activity, 13, 5));
		// Hour 0 shows as 12 AM and hour 12 as 12 PM, as on a 12-hour clock.
		assertEquals("false 12:05:09 AM", pickTime(activity, 0, 5));
		assertEquals("false 12:05:09 PM", pickTime(activity, 12, 5));

		// Changed while the activity is already open; the next pick shows a 24-hour dialog and
		// "13:05:09", so the setting is read again after creation.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertEquals("true 13:05:09", pickTime(activity, 13, 5));
		assertEquals("true 00:05:09", pickTime(activity, 0, 5));
	}
}
