package ch.selmevex.love.clock.pay;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the fields of a Calendar (month zero-based, hour 0 to 23) and formats the relation start
 * for display.
 */
class CalendarUtil {

	static Calendar now() {
		return Calendar.getInstance();
	}

	static int getYear(Calendar c) {
		return c.get(Calendar.YEAR);
	}

	static int getMonth(Calendar c) {
		return c.get(Calendar.MONTH);
	}

	static int getDay(Calendar c) {
		return c.get(Calendar.DAY_OF_MONTH);
	}

	static int getHour(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY);
	}

	static int getMinute(Calendar c) {
		return c.get(Calendar.MINUTE);
	}

	static int getSecond(Calendar c) {
		return c.get(Calendar.SECOND);
	}

	/**
	 * month is one-based here, for example 2024, 3, 9 gives "09.03.2024".
	 */
	static String formatDate(int year, int month, int day) {
		return String.format(Locale.getDefault(), "%02d.%02d.%04d", day, month, year);
	}

	/**
	 * 24-hour form "13:05:09", or "1:05:09 PM" when the device uses the 12-hour clock.
	 */
	static String formatTime(Context context, int hour, int minute, int second) {
		if (DateFormat.is24HourFormat(context)) {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
		}
		int hour12 = hour % 12 == 0 ? 12 : hour % 12;
		return String.format(Locale.getDefault(), "%d:%02d:%02d %s", hour12, minute, second, hour < 12 ? "AM" : "PM");
	}
}
