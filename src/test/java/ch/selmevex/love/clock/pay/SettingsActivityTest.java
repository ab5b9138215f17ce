/*
 * Robolectric tests for the settings activity that a widget opens with its id in
 * EXTRA_APPWIDGET_ID. Saving is checked to write keys from every tab and set RESULT_OK with the
 * id. It must also broadcast an update that redraws the widget, show a toast and finish. Cancel is
 * checked to save nothing yet still send an update, and the tab chosen before it becomes the
 * starting tab of the next opening. Back gives RESULT_CANCELED and the widget's alarm is scheduled
 * again. The static open helper is also used by the other test classes.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class SettingsActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);

	/** Opens the settings screen for the widget, as its configure step or its logo does. */
	static ActivityController<SettingsActivity> open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup runs create, start, resume and makes the activity visible, so its views can be
		// looked up at once.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	/** Taps an item of the menu the activity fills, as the action bar does. */
	void menu(Activity activity, int item) {
		// PopupMenu only supplies an empty Menu that onCreateOptionsMenu inflates into; the
		// container view is just its anchor.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.settingsContainer)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		// Goes through onMenuItemSelected as the framework would; idling then runs posted work
		// such as the update broadcast.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		ShadowLooper.idleMainLooper();
	}

	Intent lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Fails with an index error if nothing was sent, so it is called only after an action that
		// broadcasts.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void saveStoresEveryTabAndUpdatesTheWidget() {
		WidgetProviderTest.bind(app, 5, Widget.class);
		SettingsActivity activity = open(5).get();
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
		// to another tab and back: the partner page shows again
		activity.getActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		activity.getActionBar().setSelectedNavigationItem(0);
		ShadowLooper.idleMainLooper();
		((EditText) activity.findViewById(R.id.LoversName)).setText("Mia");

		menu(activity, R.id.save_settings);

		assertEquals("Mia", prefs.getString("LoversName5", null));
		// The relation and color tabs were never touched, yet their keys are present: Save writes
		// every tab's values.
		assertTrue(prefs.contains("RelationStartDateYear5"));
		assertTrue(prefs.contains("TextColor5"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent carries the widget id, as a widget host expects from a configure
		// screen.
		assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		Intent update = lastBroadcast();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(Widget.class.getName(), update.getComponent().getClassName());
		// The update names only the saved widget, 5.
		assertArrayEquals(new int[] { 5 }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
		// the provider drew the widget from the values just committed
		TextView shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(5).findViewById(R.id.TxtLoversName);
		assertEquals("Mia", shown.getText().toString());
		assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.SettingsSavedSuccessful), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelTabMemoryBackAndProLink() {
		WidgetProviderTest.bind(app, 6, LoveClock22.class);
		ActivityController<SettingsActivity> first = open(6);
		((EditText) first.get().findViewById(R.id.LoversName)).setText("Mia");
		// Tab 2 is selected before cancelling; the second opening starts on it, so the tab choice
		// is kept even though cancel saves no settings.
		first.get().getActionBar().setSelectedNavigationItem(2);
		menu(first.get(), R.id.cancel_settings);
		assertFalse(prefs.contains("LoversName6"));
		// Cancel still sends an update, to the widget's own provider class, LoveClock22 here.
		assertEquals(LoveClock22.class.getName(), lastBroadcast().getComponent().getClassName());
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, lastBroadcast().getAction());
		assertTrue(first.get().isFinishing());
		// Runs the rest of the first activity's lifecycle so its pause and stop work is done
		// before the second opening.
		first.pause().stop().destroy();
		// Set between the two openings so that the back press below has an active alarm to
		// schedule again.
		prefs.edit().putBoolean("ALARMACTIVE6", true).commit();

		SettingsActivity second = open(6).get();
		assertEquals(2, second.getActionBar().getSelectedNavigationIndex());
		second.getActionBar().setSelectedNavigationItem(0);
		ShadowLooper.idleMainLooper();
		assertNotNull(second.findViewById(R.id.LoversName));
		second.findViewById(R.id.getProVersionLink).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The pro link opens a market URI for the package's own id.
		assertEquals("market://details?id=ch.selmevex.love.clock.pay", store.getDataString());

		// Only the key-down event is dispatched, and that alone finishes the activity.
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
		assertEquals(6, shadowOf(second).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// the widget's alarm, stopped while its settings were open, runs again
		ShadowLooper.idleMainLooper();
		// peek leaves the alarm in the shadow's queue rather than removing it.
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}
}
