/*
 * Shows the app's information screen as two action-bar tabs, installation instructions and what's
 * new, each backed by a fragment through FragmentTabListener, plus an ad loaded by AdLoader. The
 * selected tab survives recreation of the activity: onSaveInstanceState writes the index under
 * SAVED_INDEX, and onCreate reads it back once both tabs exist. The options menu either opens the
 * store page to rate the app or closes the screen.
 */
package ch.selmevex.love.clock.pay;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {

	/**
	 * Widget id read from the launching intent's extras. It keeps the field default of 0 when no
	 * extras arrive.
	 */
	private int widgetId;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("MainActivity", "OnCreate started");
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Only the branch without extras sets a RESULT_CANCELED result.
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.d("MainActivity", "appWidgetId:" + widgetId);

		} else {
			Log.d("MainActivity", "OnCreate, no extras available, no WidgetId");

			// set the RESULT_CANCELED with the appWidgetID
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);

		}
		setContentView(R.layout.mainactivity);

		new AdLoader(this).loadAd();

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab installationTab = actionBar.newTab().setText(R.string.InstallationTitle);
		installationTab.setIcon(R.drawable.installation_instructions);
		installationTab.setTabListener(new FragmentTabListener<InstallationFragment>(this, "Tag A", InstallationFragment.class));
		actionBar.addTab(installationTab);

		ActionBar.Tab whatsNewTab = actionBar.newTab().setText(R.string.whatsnewTitle);
		whatsNewTab.setIcon(R.drawable.whats_new);
		whatsNewTab.setTabListener(new FragmentTabListener<WhatsNewFragment>(this, "Tag B", WhatsNewFragment.class));
		actionBar.addTab(whatsNewTab);

		// set the selected navigation index
		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("SAVED_INDEX");
			actionBar.setSelectedNavigationItem(index);
		}

		// do not show the app name, show navigation tabs only
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float densityDpi = dm.densityDpi;
		float scaledDensity = dm.scaledDensity;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;

		String info = screenWidth + "*" + screenHeight + "(" + density + ")" + densityDpi + "," + scaledDensity + "," + xdpi + "," + ydpi;
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// remember the current selected AB index
		ActionBar bar = getActionBar();
		bundle.putInt("SAVED_INDEX", bar.getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainactivity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item selection
		switch (item.getItemId()) {

		// Opens the store listing for this package through a market: URI, when an app handles it,
		// then closes this screen.
		case R.id.rate:
			// Rate this application
			ProLinkClickListener.openStorePage(this);
			finish();
			return true;

		case R.id.cancel:
			// Cancel dialog
			finish();
			return true;
		}
		// Items not handled above are still reported as consumed.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
