/*
 * Handles an alarm broadcast by holding a partial wake lock while it asks the app widget manager
 * to refresh the collection view R.id.duration_view of the widget whose id the intent extras
 * carry. Both branches release the lock before returning.
 */
package ch.selmevex.love.clock.pay;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	
	/* Receives an Alarm and updates the ViewFlipper Widget view */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager;
		// The appWidgetId to be updated
		int appWidgetId;
		
		
		// Acquire a powermanager
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// Create a wakelock: it prevent the cpu from going into sleep state while this app is running
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		// Acquire the wakelock
		wl.acquire();

		// Without extras there is no widget id, so no view is refreshed and only the lock is
		// released.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Load the widget id, message that this alarm will update and then tell ViewFlipper to update :)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			
			// notifyAppWidgetViewDataChanged makes the widget's remote views factory reload the
			// data behind that view. If the extra is missing, the id falls back to
			// INVALID_APPWIDGET_ID.
			appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);

			
			// Release the wakelock
			wl.release();
		} else {
			// Release the wakelock
			wl.release();
		}
	}
}
