/*
 * Keeps one on/off flag per duration format, indexed like IDS; callers set flags by id or by
 * position and read them back as strings or as a copied boolean array.
 */
package ch.selmevex.love.clock.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 13 duration formats in display order, each with an enabled flag. Lists and arrays it hands
 * out line up by index with R.array.dateFormatNames.
 */
class DateFormatStore {

	private static final List<String> IDS = Arrays.asList("YYMMDD", "YYMMMDDHHMMSS", "YYDDDHH", "YYWWWDD", "MMDDDHH", "SECONDS",
			"MINUTES", "HOURSSS", "DAYSSSS", "WEEKSSS", "MONTHSS", "YEARSSS", "DECADES");

	private final boolean[] enabled = new boolean[IDS.size()];

	void setFormatEnabled(String id, boolean value) {
		// An id not in IDS gives index -1 and throws ArrayIndexOutOfBoundsException.
		enabled[IDS.indexOf(id)] = value;
	}

	void setFormatEnabledAt(int index, boolean value) {
		enabled[index] = value;
	}

	String enabledFlag(String id) {
		return String.valueOf(enabled[IDS.indexOf(id)]);
	}

	ArrayList<String> enabledFormats() {
		ArrayList<String> flags = new ArrayList<String>();
		for (boolean flag : enabled) {
			// Yields "true" or "false", one per format in IDS order.
			flags.add(String.valueOf(flag));
		}
		return flags;
	}

	ArrayList<String> allFormats() {
		return new ArrayList<String>(IDS);
	}

	boolean[] selectedFlags() {
		// A copy, so a caller changing it leaves the stored flags as they are.
		return enabled.clone();
	}

	ArrayList<String> formatNames(Context context) {
		return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.dateFormatNames)));
	}
}
