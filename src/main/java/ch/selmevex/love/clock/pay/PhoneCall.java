/*
 * Activity started with a widget id. It looks up that widget's partner phone number and name in
 * the LoveClockSettings preferences, where each key is a name followed by the widget id. If the
 * confirmCall extra is true it shows dialog 0 and asks before calling; otherwise it dials
 * immediately. dial starts an ACTION_CALL intent for a tel: URI and finishes the activity whatever
 * the outcome. onStop also finishes the activity once another screen covers it.
 */
package ch.selmevex.love.clock.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/*
 * Handles the CallAction: calls the partner's telephone number stored in the settings,
 * optionally after a confirmation dialog
 */
public class PhoneCall extends Activity {

	SharedPreferences preferences;
	String phoneNumber;
	private String loversName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String lovingLogTag = "PhoneCallActivity";
		Log.d(lovingLogTag, "onCreate");

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded, and neither a dialog nor a call starts.
		if (extras != null) {
			// Load the settings from the applicationSettings
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			preferences = getApplicationContext().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
			Log.d("Widget", "Looking for preference:" + "TelephoneNumber" + appWidgetId + " inside : " + "LoveClockSettings");

			// For widget 7 the keys are TelephoneNumber7 and LoversName7. Missing values become
			// empty strings.
			phoneNumber = preferences.getString("TelephoneNumber" + appWidgetId, "");
			loversName = preferences.getString("LoversName" + appWidgetId, "");

			// getBoolean defaults to false, so a missing extra dials without asking.
			boolean confirmCall = extras.getBoolean("confirmCall");
			if (confirmCall) {
				showDialog(0);
			} else {
				dial(phoneNumber);
			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Built from the number and name loaded in onCreate, which runs before showDialog asks for
		// this dialog.
		String dialogText = getResources().getString(R.string.callingDialog1) + " " + loversName + " " + "(" + phoneNumber + ") " + getResources().getString(R.string.callingDialog2);

		switch (id) {
		case 0:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must pick yes or no. Both listeners
			// receive this activity.
			builder.setMessage(dialogText).setCancelable(false).setPositiveButton(R.string.callingDialogYes, new CallConfirmListener(this))
					.setNegativeButton(R.string.callingDialogNo, new CallCancelListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = null;

		}
		return dialog;
	}

	@Override
	protected void onStart() {

		Log.d("PhoneCallActivity", "onStart with number:" + phoneNumber);
		super.onStart();

	}

	@Override
	protected void onStop() {

		Log.d("PhoneCallActivity", "onStop with number:" + phoneNumber);
		finish();
		super.onStop();
	}

	/**
	 * Function to make a phone call
	 * 
	 * @param phoneNumber
	 *            the number to call
	 */
	public void dial(String phoneNumber) {
		String LOG_TAG = "PhoneCallActivity";

		Log.d(LOG_TAG, "call(" + phoneNumber + ")");
		try {
			String callIdentifier = "tel:";
			// trim drops surrounding blanks, so " 0791 " becomes "tel:0791". An empty stored
			// number gives just "tel:".
			String number = callIdentifier + phoneNumber.trim();
			Log.d(LOG_TAG, "call with number:" + number);

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			// No installed activity handles the call intent.
			Log.e("Calling function was crashed", "call failed", activityException);
		}
		// the call could not be started, e.g. while a call is still on hold
		catch (Exception e) {
			Log.d("PhoneCallActivity", "Not possible to make a call, maybe a call is still on Hold!");

		} finally {
			// Runs after success or either failure, closing this activity.
			finish();
		}
	}

}
