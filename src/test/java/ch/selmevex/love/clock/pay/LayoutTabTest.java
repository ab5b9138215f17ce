/*
 * Opens the settings screen for a bound widget on its third tab, works the background gallery,
 * text colour spinner, format dialog and alarm controls, saves through the menu, and checks what
 * lands in the preferences under keys ending in the widget id. The main looper is idled after each
 * step that posts work.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Gallery;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class LayoutTabTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);

	SettingsActivity openLayoutTab(int id) {
		WidgetProviderTest.bind(app, id, Widget.class);
		SettingsActivity activity = SettingsActivityTest.open(id).get();
		// Navigation item 2 is the third tab; idling runs its fragment transaction so the views
		// below exist.
		activity.getActionBar().setSelectedNavigationItem(2);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	AlertDialog openFormats(MultiSpinner formats) {
		formats.performClick();
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void layoutTabSavesBackgroundColourFormatsAndAlarm() {
		// Seeded values the tab must show on opening: bggrey selects gallery position 3 and "RED"
		// selects "Red".
		prefs.edit().putLong("BackgroundImage4", R.drawable.bggrey).putString("TextColor4", "RED")
				.putString("SECONDS4", "true").commit();
		SettingsActivity activity = openLayoutTab(4);

		Gallery gallery = activity.findViewById(R.id.backgroundGallery);
		assertEquals(38, gallery.getCount());
		assertEquals(3, gallery.getSelectedItemPosition());
		// Clicking item 5 should save bgtrans_white, and colour index 4 should save "GREEN", as
		// the asserts after saving expect.
		gallery.performItemClick(gallery.getAdapter().getView(5, null, gallery), 5, 5);
		Spinner colour = activity.findViewById(R.id.textcolorSpinner);
		assertEquals("Red", colour.getSelectedItem());
		colour.setSelection(4);

		AlertDialog dialog = openFormats(activity.findViewById(R.id.duration_formats));
		assertEquals(13, dialog.getListView().getCount());
		for (int i = 0; i < 13; i++) {
			// Only YYMMDD, checked with no flag saved, and the seeded SECONDS start checked;
			// indexes follow DateFormatStore's order.
			assertEquals("format " + i, i == 0 || i == 5, dialog.getListView().isItemChecked(i));
		}
		shadowOf(dialog).clickOnItem(0);
		// Turns YYMMDD off and DECADES on.
		shadowOf(dialog).clickOnItem(12);
		// OK cancels the dialog, so the spinner's cancel handling passes the new checks on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		View toggle = activity.findViewById(R.id.alarmButton);
		Spinner interval = activity.findViewById(R.id.alarmIntervalSpinner);
		// The interval controls stay hidden until the alarm toggle is on.
		assertEquals(View.GONE, interval.getVisibility());
		toggle.performClick();
		assertEquals(View.VISIBLE, interval.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmIntervallText).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmWarning).getVisibility());
		// Interval index 5 is expected to save as 300 seconds.
		interval.setSelection(5);
		ShadowLooper.idleMainLooper();

		shadowOf(activity).clickMenuItem(R.id.save_settings);
		ShadowLooper.idleMainLooper();

		assertEquals(R.drawable.bgtrans_white, prefs.getLong("BackgroundImage4", 0));
		assertEquals("GREEN", prefs.getString("TextColor4", null));
		assertEquals("false", prefs.getString("YYMMDD4", null));
		assertEquals("true", prefs.getString("SECONDS4", null));
		assertEquals("true", prefs.getString("DECADES4", null));
		// A format never touched is saved as "false", not left out.
		assertEquals("false", prefs.getString("MINUTES4", null));
		assertTrue(prefs.getBoolean("ALARMACTIVE4", false));
		assertEquals(300, prefs.getInt("ALARMINTERVALSECONDS4", 0));
	}

	@Test
	public void formatLabelAndEmptyWarning() {
		SettingsActivity activity = openLayoutTab(5);
		MultiSpinner formats = activity.findViewById(R.id.duration_formats);
		// With no formats saved, only YYMMDD is on and the label shows its name.
		assertEquals("Years, months, days", formats.getSelectedItem());

		AlertDialog dialog = openFormats(formats);
		shadowOf(dialog).clickOnItem(0);
		// Unchecking the last checked format warns with a toast; the later label without YYMMDD
		// shows the uncheck still stands.
		assertEquals(activity.getString(R.string.preferencesNotAnyDateformatsSelecetd), ShadowToast.getTextOfLatestToast());
		shadowOf(dialog).clickOnItem(5);
		shadowOf(dialog).clickOnItem(12);
		// Back cancels the dialog the same way OK does, updating the label.
		dialog.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("Seconds, Decades", formats.getSelectedItem());

		dialog = openFormats(formats);
		// Indexes 5 and 12 are already checked; this checks the rest, so all 13 are on and the
		// label reads the all-formats text.
		for (int i = 0; i < 12; i++) {
			if (i != 5) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.preferencesAll), formats.getSelectedItem());
	}
}
