/*
 * Builds MainActivity with Robolectric and checks which tab text is shown, that the selected tab
 * and its fragment survive recreation, and what the rate and cancel menu items do.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The text of the tab fragment shown in the activity's content. */
	static String shownText(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// A detached tab's view is removed from the content, so the last child is the shown
		// fragment's TextView.
		View shown = content.getChildAt(content.getChildCount() - 1);
		return ((TextView) shown).getText().toString();
	}

	@Test
	public void tabsShowInstallationThenWhatsNewAndSurviveRecreation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(activity.getString(R.string.InstallationText), shownText(activity));

		activity.getActionBar().setSelectedNavigationItem(1);
		// Tab changes are committed as a transaction; executing it now puts the second fragment in
		// place.
		activity.getFragmentManager().executePendingTransactions();
		assertEquals(activity.getString(R.string.WhatsNewText), shownText(activity));

		// Recreation restores the tab index, and the tab listener finds the old fragment by its
		// tag and reattaches it instead of adding a copy.
		activity = controller.recreate().get();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals(activity.getString(R.string.WhatsNewText), shownText(activity));
	}

	@Test
	public void rateOpensTheStorePageAndCancelCloses() {
		MainActivity rated = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(rated).clickMenuItem(R.id.rate);
		Intent store = shadowOf(rated).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ch.selmevex.love.clock.pay", store.getDataString());
		// After opening the store page the screen finishes.
		assertTrue(rated.isFinishing());

		// opened with a widget id, the screen still sets its layout under the tabs' pages
		Intent fromWidget = new Intent(rated, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3);
		MainActivity cancelled = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
		// Child 0 is the activity's own layout, which sits before any tab fragment added later.
		assertTrue(((ViewGroup) cancelled.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
		shadowOf(cancelled).clickMenuItem(R.id.cancel);
		assertTrue(cancelled.isFinishing());
	}
}
