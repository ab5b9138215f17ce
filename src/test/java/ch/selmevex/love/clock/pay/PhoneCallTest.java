/*
 * Saves a name and a space-padded number for widget 3, then opens PhoneCall with that id and a
 * confirmCall flag and checks the dialog text, the call intent started and that the screen
 * finishes.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	@Before
	public void savePartner() {
		// The spaces around the number show up in the dialog text but are trimmed from the tel:
		// URI.
		RuntimeEnvironment.getApplication().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE).edit()
				.putString("LoversName3", "Anna").putString("TelephoneNumber3", " 0791234567 ").commit();
	}

	PhoneCall open(boolean confirmCall) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCall.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3).putExtra("confirmCall", confirmCall);
		// setup runs create through resume, so the dialog or the call happens before this returns.
		return Robolectric.buildActivity(PhoneCall.class, intent).setup().get();
	}

	@Test
	public void yesCallsThePartner() {
		PhoneCall call = open(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to call Anna ( 0791234567 ) now?",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// Yes is expected to start an ACTION_CALL intent and then finish the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:0791234567", started.getDataString());
		assertTrue(call.isFinishing());
	}

	@Test
	public void noClosesWithoutCallingAndNoConfirmCallsAtOnce() {
		PhoneCall asked = open(true);
		// No must finish without starting any activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(asked).getNextStartedActivity());
		assertTrue(asked.isFinishing());

		PhoneCall direct = open(false);
		// Without confirmation the call starts during setup, with no dialog to answer.
		assertEquals("tel:0791234567", shadowOf(direct).getNextStartedActivity().getDataString());
	}
}
