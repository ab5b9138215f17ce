/*
 * Edits the settings of one widget, named by the widget id in the launching intent. The settings
 * are split across three action-bar tabs, partner, relation and clock layout, each a fragment
 * built for that id, or the one the fragment manager restored after a recreation. On create it
 * cancels the widget's alarm and presets a RESULT_CANCELED result. Save has each fragment write
 * into one shared editor, commits once, then sets RESULT_OK and broadcasts ACTION_APPWIDGET_UPDATE
 * to the widget's provider class; Cancel only broadcasts, and Back sends the update with the
 * result left cancelled. The active tab index is stored per widget in the LoveClockSettings
 * preferences on pause, and reselected on create and on resume.
 */
package ch.selmevex.love.clock.pay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

/*
 * Settings activity: it is composed by several fragments included into an Action Bar.
 * 
 */

public class SettingsActivity extends Activity {

	/**
	 * The activity itself, used as the context in saveSettings.
	 */
	private Context context = this;
	private int widgetId;

	ClockSettingsFragment clockFragment;
	PartnerSettingsFragment partnerFragment;
	RelationSettingsFragment relationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.e("SettingsActivity", "OnCreate started");
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing. broadcastWidgetUpdate
			// treats that value as having no widget to update.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.e("SettingsActivity", "appWidgetId:" + widgetId);

			// stop the widget's alarm while its preferences are edited
			LoveClockWidgetProvider.cancelAlarm(getApplicationContext(), widgetId);

			// set the RESULT_CANCELED with the appWidgetID
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// This result stays in place unless broadcastWidgetUpdate replaces it with RESULT_OK.
			setResult(RESULT_CANCELED, resultValue);

		} else {
			Log.d("SettingsActivity", "OnCreate, no extras available, no WidgetId");
			finish();
		}

		setContentView(R.layout.settingsactivity);

		// initiate Action Bar Tabs
		ActionBar bar = getActionBar();

		ActionBar.Tab tab1 = bar.newTab().setText(getString(R.string.SettingsTabLayout));
		ActionBar.Tab tab2 = bar.newTab().setText(getString(R.string.SettingsTabPartner));
		ActionBar.Tab tab3 = bar.newTab().setText(getString(R.string.SettingsTabRelation));

		// set Icons from resource
		tab1.setIcon(R.drawable.edit);
		tab2.setIcon(R.drawable.person);
		tab3.setIcon(R.drawable.time);

		// create the Action Bar Fragments, or take back those restored after a recreation
		clockFragment = (ClockSettingsFragment) restored(ClockSettingsFragment.newInstance(widgetId));
		partnerFragment = (PartnerSettingsFragment) restored(PartnerSettingsFragment.newInstance(widgetId));
		relationFragment = (RelationSettingsFragment) restored(RelationSettingsFragment.newInstance(widgetId));

		// set listener
		tab1.setTabListener(new SettingsTabListener(this, clockFragment));
		tab2.setTabListener(new SettingsTabListener(this, partnerFragment));
		tab3.setTabListener(new SettingsTabListener(this, relationFragment));

		// add tabs
		bar.addTab(tab2);
		bar.addTab(tab3);
		bar.addTab(tab1);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// do not show the app name, show navigation tabs only
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);

		// preset selected index
		restoreSelectedTab(bar);

		Button getProVersionLink = (Button) findViewById(R.id.getProVersionLink);
		// findViewById returns null when the layout has no view with this id, so the listener is
		// attached only when the button is found.
		if (getProVersionLink != null) {
			getProVersionLink.setOnClickListener(new ProLinkClickListener(this));
		}

		new AdLoader(this).loadAd();

	}

	private Fragment restored(Fragment fragment) {
		Fragment restored = getFragmentManager().findFragmentByTag(fragment.getClass().getName());
		return restored != null ? restored : fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item selection
		switch (item.getItemId()) {
		case R.id.save_settings:

			// The order matters: the settings are committed before the update broadcast goes out,
			// so the provider sees the new values.
			saveSettings();
			broadcastWidgetUpdate();
			finish();

			Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.SettingsSavedSuccessful), Toast.LENGTH_SHORT).show();
			return true;

		case R.id.cancel_settings:
			// Cancel Settings dialog, update the widget without saving
			broadcastWidgetUpdate();
			finish();
			return true;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * save active tab on pause in the SharedPreferences, so it gets activated again on the next resume
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so a later resume or create can restore the tab the user left.
		saveSelectedTab(getActionBar().getSelectedNavigationIndex());
	}

	private void saveSelectedTab(int selectedIndex) {
		SharedPreferences preference = this.getSharedPreferences("LoveClockSettings", MODE_PRIVATE);
		// For widget 7 the key is CurrentActionBarTab7. commit writes the value synchronously.
		preference.edit().putInt("CurrentActionBarTab" + widgetId, selectedIndex).commit();
	}

	private void restoreSelectedTab(ActionBar bar) {

		// select the last saved tab, the first tab by default
		SharedPreferences preference = this.getSharedPreferences("LoveClockSettings", MODE_PRIVATE);
		// Defaults to 0, the partner tab, when nothing has been saved for this widget.
		int position = preference.getInt("CurrentActionBarTab" + widgetId, 0);
		bar.setSelectedNavigationItem(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reselects the tab whose index onPause just stored.
		restoreSelectedTab(getActionBar());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Sets RESULT_OK and broadcasts an update to the widget provider
	 */
	private void broadcastWidgetUpdate() {
		// With an invalid id neither a result nor a broadcast is sent, so RESULT_CANCELED from
		// onCreate stays.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}
		Log.e("SettingsActivity", "Set the RESULT_OK with the appWidgetID:" + widgetId);

		// 01. Set result to the Android Widget Manager
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);

		// 02. set the ACTION_APPWIDGET_UPDATE to be handled on the BroadcastReceiver
		Class widgetProviderClass = LoveClockWidgetProvider.getProviderClass(getApplicationContext(), widgetId);
		Intent intent = new Intent(getApplicationContext(), widgetProviderClass);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The id is sent as a one-element int array.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[] { widgetId });
		Log.e("SettingsActivity", "Broadcast an ACTION_APPWIDGET_UPDATE");
		sendBroadcast(intent);

	}

	private void saveSettings() {
		Log.d("SettingsActivity", "saveUserConfiguredValues");
		SharedPreferences appSettings = context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = appSettings.edit();

		// All three fragments write into one editor, and the single commit below stores their
		// changes together. If a fragment throws, nothing is committed.
		partnerFragment.saveSettings(appSettings, preferencesEditor, widgetId);
		clockFragment.saveSettings(appSettings, preferencesEditor, widgetId);
		relationFragment.saveSettings(appSettings, preferencesEditor, widgetId);

		Log.d("SettingsActivity", "Save preferences finished:" + widgetId);
		preferencesEditor.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving, leaving RESULT_CANCELED in place. An update to the
		// widget's provider starts the alarm again that onCreate stopped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, LoveClockWidgetProvider.getProviderClass(this, widgetId)));
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
