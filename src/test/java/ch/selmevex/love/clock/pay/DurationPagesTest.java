/*
 * Each test writes a widget's relation start and format flags into shared preferences under keys
 * ending in the widget id, then reads the duration pages back. Expected values come from the same
 * clock the widget reads, so time-based checks allow a small tolerance.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterViewFlipper;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The widget's duration pages as its host loads them: bound widget, update, then the flipper's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class DurationPagesTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every key below gets the widget id appended, so "TextColor" for widget 3 is stored as
	 * "TextColor3".
	 */
	SharedPreferences prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);

	/** Binds widget id, saves its start and the formats given as "ID=true", updates it and returns its pages. */
	Adapter pages(int id, Calendar start, String... formats) {
		WidgetProviderTest.bind(app, id, Widget.class);
		// Start fields are saved as longs straight from Calendar, so the month is zero-based and
		// the hour runs 0 to 23.
		SharedPreferences.Editor edit = prefs.edit().putString("TextColor" + id, "BLUE")
				.putLong("RelationStartDateYear" + id, start.get(Calendar.YEAR)).putLong("RelationStartDateMonth" + id, start.get(Calendar.MONTH))
				.putLong("RelationStartDateDay" + id, start.get(Calendar.DAY_OF_MONTH)).putLong("RelationStartHour" + id, start.get(Calendar.HOUR_OF_DAY))
				.putLong("RelationStartMinute" + id, start.get(Calendar.MINUTE)).putLong("RelationStartSecond" + id, start.get(Calendar.SECOND));
		for (String format : formats) {
			// "SECONDS=true" splits into key "SECONDS" plus the id and the string value "true",
			// the same text form DateFormatStore hands out.
			edit.putString(format.split("=")[0] + id, format.split("=")[1]);
		}
		// commit writes synchronously, so every value is in place when the broadcast below
		// arrives.
		edit.commit();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, Widget.class)));
		// The broadcast is delivered on the main looper; idling it runs the widget's update before
		// its view is read.
		ShadowLooper.idleMainLooper();
		return ((AdapterViewFlipper) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.duration_view)).getAdapter();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static double number(View page, int id) throws Exception {
		// Parses with the default locale's number format, so a value shown with that locale's
		// grouping or decimal marks reads back as a double.
		return NumberFormat.getNumberInstance().parse(text(page, id)).doubleValue();
	}

	@Test
	public void pagesCountFromTheSavedStartInTheEnabledFormats() throws Exception {
		Calendar now = Calendar.getInstance(), start = Calendar.getInstance();
		// the first of the month 3 years and 2 months back, at midnight: no month end to shorten
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.add(Calendar.MONTH, -38);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		// Zeroing milliseconds keeps the start on a whole second for the seconds check below.
		start.set(Calendar.MILLISECOND, 0);
		Adapter pages = pages(3, start, "YYMMDD=true", "SECONDS=true", "DECADES=true");

		// One page per enabled format, in format order: YYMMDD, SECONDS, DECADES.
		assertEquals(3, pages.getCount());
		View yymmdd = pages.getView(0, null, new AdapterViewFlipper(app));
		assertEquals("3", text(yymmdd, R.id.txtYears));
		assertEquals("2", text(yymmdd, R.id.txtMonths));
		// The start is the 1st at midnight, so on the 15th of the month 14 whole days have passed.
		assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH) - 1), text(yymmdd, R.id.txtDays));
		assertEquals(Color.BLUE, ((TextView) yymmdd.findViewById(R.id.txtDays)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) yymmdd.findViewById(R.id.TextView03)).getCurrentTextColor());

		// Measured after the update, so it runs a little ahead of the shown value; the 2-second
		// tolerance covers that gap.
		double seconds = (System.currentTimeMillis() - start.getTimeInMillis()) / 1000.0;
		View secondsPage = pages.getView(1, null, new AdapterViewFlipper(app));
		assertEquals(seconds, number(secondsPage, R.id.txtSeconds), 2);
		View decades = pages.getView(2, null, new AdapterViewFlipper(app));
		// 38 months is about 3.17 years, about 0.317 decades; the 0.002 tolerance is about 7.3
		// days, enough for differing month lengths.
		assertEquals(seconds / 86400 / 365.25 / 10, number(decades, R.id.txtDecade), 0.002);
		assertEquals(Color.BLUE, ((TextView) decades.findViewById(R.id.txtDecade)).getCurrentTextColor());
	}

	/** The nth page is the nth enabled format, a start in the future counts zero, and each widget keeps its own formats. */
	@Test
	public void pagesFollowTheWidgetsEnabledFormatsAndAFutureStartCountsZero() throws Exception {
		Calendar future = Calendar.getInstance();
		future.add(Calendar.YEAR, 1);
		// YYMMDD is saved as false, so three formats are enabled and page 0 is YYMMMDDHHMMSS,
		// shown with the years label.
		Adapter pages = pages(4, future, "YYMMDD=false", "YYMMMDDHHMMSS=true", "HOURSSS=true", "DECADES=true");
		assertEquals(3, pages.getCount());
		View page = pages.getView(0, null, new AdapterViewFlipper(app));
		assertEquals(app.getString(R.string.years), text(page, R.id.TextView01));
		assertEquals("0", text(page, R.id.txtYears));
		assertEquals("0", text(page, R.id.txtSeconds));
		page = pages.getView(1, null, new AdapterViewFlipper(app));
		assertEquals(app.getString(R.string.hours), text(page, R.id.TextView01));
		assertEquals(0, number(page, R.id.txtHours), 0);
		page = pages.getView(2, null, new AdapterViewFlipper(app));
		assertEquals(app.getString(R.string.decades), text(page, R.id.TextView01));
		assertEquals(0, number(page, R.id.txtDecade), 0);

		// a second widget on the same home screen, with only the default format, loads its pages
		assertEquals(1, pages(6, Calendar.getInstance()).getCount());
		// pages still holds widget 4's adapter; its third page stays decades after widget 6 was
		// updated with no format flags.
		page = pages.getView(2, null, new AdapterViewFlipper(app));
		assertEquals(app.getString(R.string.decades), text(page, R.id.TextView01));
	}
}
