package ch.selmevex.love.clock.pay;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.DurationFieldType;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Supplies one flipper page for each enabled duration format. The enabled flags and their count
 * are this factory's own, so each widget keeps its formats; the format ids and their total are
 * static, the same for all widgets.
 */
class DurationViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context;
	/**
	 * Parallel lists by index: selectedFormats holds "true" or "false" strings, and dateFormatIds
	 * holds the matching format id.
	 */
	private ArrayList selectedFormats;
	private static ArrayList dateFormatIds;
	private int enabledCount = 0;
	private static int totalCount = 0;
	private static int requestCount = 0;
	RemoteViews lastViews = null;
	int refreshDelay = 1000;
	Calendar startDate = null;

	String textColor = null;

	int spareCount = 0;
	
	Calendar endDate = null;

	private int appWidgetId;


	public DurationViewsFactory(Context ctxt, Intent intent) {
		Log.i("ViewFlipperRemoteViewsFactory", "public constructor");
		this.context = ctxt;
		
		this.appWidgetId =
				intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// later we need the widgetID to identify the user`s settings for the specific widgetID

		this.selectedFormats = intent.getStringArrayListExtra("ch.selmevex.love.clock.pay.SELECTED_DATE_FORMATS");
		DurationViewsFactory.dateFormatIds = intent.getStringArrayListExtra("ch.selmevex.love.clock.pay.DATE_FORMAT_IDS");

		Log.d("ViewFlipperRemoteViewsFactory", "selectionList.size:" + this.selectedFormats.size() + ", dateFormatIds.size:" + dateFormatIds.size());

		// getCount reports only the enabled formats, while totalCount keeps the size of the full
		// list.
		this.enabledCount = countEnabled(selectedFormats);
		DurationViewsFactory.totalCount = selectedFormats.size();
	}
	
	private int countEnabled(ArrayList list) {
		int count = 0;
		for (final String bool : (ArrayList<String>) list) {
			if (bool.equalsIgnoreCase("true")) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	public void onCreate() {
		Log.d("ViewFlipperWidgetService", "onCreate...");

		refreshDelay = 1000;
	}


	@Override
	public void onDestroy() {
		Log.i("ViewFlipperWidgetService", "onDestroy Destroy the RemoteViews");
		// In onDestroy() you should tear down anything that was setup for your data source, eg. cursors, connections, etc.
		// After this method is called, any RemoteViews returned by getViewAt() or getLoadingView() should not be used.

		resetState();
	}

	@Override
	public int getCount() {
		Log.d("ViewFlipperWidgetService", "Views to display: " + this.enabledCount + " (Total possible: " + DurationViewsFactory.totalCount + ")");
		
		return this.enabledCount;

	}


	private String getDateFormatId( int pos ) {
		Log.d("ViewFlipper...", "dateFormatIds.get(pos):" + (String) DurationViewsFactory.dateFormatIds.get(pos) );
		return (String) DurationViewsFactory.dateFormatIds.get(pos);
	}


	/**
	 * Maps the nth enabled entry to its index in the full list. For example, with flags [false,
	 * true, true] position 1 gives index 2. A position past the last enabled entry falls back to
	 * index 0.
	 */
	private int findSelectedIndex(int position) {
		// pos is the number:1,2,3,4,..10,... and NOT the index of the array!!
		// find the index of selectedFormats list, where the element == true AND having the given position
		int rows = selectedFormats.size();
		int truecount = 0;
		int index = 0;

		for (int r=0; r<rows; r++) {

			// If the item "r" has the value "true", so we can increase the index value!
			if (((String) selectedFormats.get(r)).equals("true")) {
				if (truecount == position ) {
					index = r;
					break;
				}
				truecount++;
			}
		}//for (int r=0; r<rows; r++)

		return index;
	}


	/**
	 * buildViews returns null for an unknown format id; applyTextColor skips a null view.
	 */
	@Override
	public RemoteViews getViewAt(int position) { 
		requestCount++;

		// Construct a remote views item based on the widget item XML file, 
		// and set the text based on the position.
		RemoteViews rv = null;

		int index = findSelectedIndex(position); 

		rv = buildViews(index);

		if (rv != null) {
			// save the last valid Rv
			lastViews = rv;
		} else {
			Log.d("ViewFlipperWidgetService", "View is NULL");
		}

		applyTextColor(rv, context, appWidgetId);


		return rv;
	}

	/**
	 * Rounds to four places with HALF_UP before formatting by locale, so 1.23456 becomes 1.2346
	 * before grouping is applied. The second parameter is unused.
	 */
	private String formatDecimal(BigDecimal bigNumber, int i) {
		// First, round to 4 decimal places
		bigNumber = bigNumber.setScale(4, RoundingMode.HALF_UP);
		NumberFormat numberFormat = DecimalFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(4);
		
		// Then it automatically removes unnecessary decimal places
		return numberFormat.format(bigNumber);
	}
	
	/**
	 * oneUnit is the length of one unit in milliseconds and i is the number of decimals kept. For
	 * example, 90000 ms over 60000 with 1 decimal gives 1.5.
	 */
	private String formatRatio( Calendar startImmutableDate, Calendar endDate, int oneUnit,  int i) {
		BigDecimal bigOneUnit = BigDecimal.valueOf(oneUnit);
		DateTime dtstart = new DateTime(startImmutableDate);
		DateTime dtend   = new DateTime(endDate);
		Duration msTimeDuration = new Duration(dtstart, dtend);
		BigDecimal bigUnits = new BigDecimal(0);
		if (dtstart.isBeforeNow() ) {
			bigUnits = BigDecimal.valueOf(msTimeDuration.getMillis()).divide(bigOneUnit, i, RoundingMode.HALF_UP);
		}
		// Then it automatically removes unnecessary decimal places
		NumberFormat numberFormat = DecimalFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(i);
		return numberFormat.format(bigUnits);

	}

	/**
	 * pos is an index into the full format lists. Each id picks its own layout and the fields to
	 * split into; the views it fills must exist in that layout.
	 */
	private RemoteViews buildViews(int pos) {

		String dateFormatId = null;
		Period duration = null;

		RemoteViews views = null;

		dateFormatId =  getDateFormatId(pos);

		// Set the texts on the textViews, based on the selected DURATION FORMAT

		if (dateFormatId.equals("YYMMDD") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_yymmdd);

			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days() };
			duration = calculateDuration(startDate, endDate, f );

			views.setTextViewText(R.id.txtYears, String.valueOf(duration.getYears()));
			views.setTextViewText(R.id.txtMonths, String.valueOf(duration.getMonths()));
			views.setTextViewText(R.id.txtDays, String.valueOf(duration.getDays()));
		} else if (dateFormatId.equals("YYMMMDDHHMMSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_yymmddhhmmss);

			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds() };
			duration = calculateDuration(startDate, endDate,		f );
			views.setTextViewText(R.id.txtYears, String.valueOf(duration.getYears()));
			views.setTextViewText(R.id.txtMonths, String.valueOf(duration.getMonths()));
			views.setTextViewText(R.id.txtDays, String.valueOf(duration.getDays()));
			views.setTextViewText(R.id.txtHours, String.valueOf(duration.getHours()));
			views.setTextViewText(R.id.txtMinutes, String.valueOf(duration.getMinutes()));
			views.setTextViewText(R.id.txtSeconds, String.valueOf(duration.getSeconds()));	
		} else if (dateFormatId.equals("YYDDDHH") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_yydddhh);

			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.days(), DurationFieldType.hours() };
			duration = calculateDuration(startDate, endDate,  f );

			views.setTextViewText(R.id.txtYears, String.valueOf(duration.getYears()));
			views.setTextViewText(R.id.txtDays, String.valueOf(duration.getDays()));
			views.setTextViewText(R.id.txtHours, String.valueOf(duration.getHours()));
		} else if (dateFormatId.equals("YYWWWDD") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_yywwdd);

			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.weeks(), DurationFieldType.days() };
			duration = calculateDuration(startDate, endDate, f );

			views.setTextViewText(R.id.txtYears, String.valueOf(duration.getYears()));
			views.setTextViewText(R.id.txtWeeks, String.valueOf(duration.getWeeks()));
			views.setTextViewText(R.id.txtDays, String.valueOf(duration.getDays()));			
		} else if (dateFormatId.equals("MMDDDHH") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_mmmddhh);

			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours() };
			duration = calculateDuration(startDate, endDate, f );

			views.setTextViewText(R.id.txtMonths, String.valueOf(duration.getMonths()));
			views.setTextViewText(R.id.txtDays, String.valueOf(duration.getDays()));
			views.setTextViewText(R.id.txtHours, String.valueOf(duration.getHours()));
		} else if (dateFormatId.equals("SECONDS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_sssssss);

			views.setTextViewText(R.id.txtSeconds, formatRatio(startDate, endDate, 1000, 0));
		} else if (dateFormatId.equals("MINUTES") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_mmmmmmm);
			
			views.setTextViewText(R.id.txtMinutes, formatRatio(startDate, endDate, 1000 * 60, 1));

		} else if (dateFormatId.equals("HOURSSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_hhhhhhh);
			
			views.setTextViewText(R.id.txtHours, formatRatio(startDate, endDate, 1000 * 60 * 60, 2));

		} else if (dateFormatId.equals("DAYSSSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_ddddddd);

			views.setTextViewText(R.id.txtDays, formatRatio(startDate, endDate, 1000 * 60 * 60 * 24, 3));

		} else if (dateFormatId.equals("WEEKSSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_wwwwwww);

			views.setTextViewText(R.id.txtWeeks, formatRatio(startDate, endDate, 1000 * 60 * 60 * 24 * 7, 4));

		} else if (dateFormatId.equals("MONTHSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_monthss);
			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes() };
			duration = calculateDuration(startDate, endDate,	f );
			BigDecimal b1 = new BigDecimal(duration.getMonths());
			// Converts days, hours and minutes to fractions of a month using a flat 31-day month.
			// For example, 15 days adds 15/31, about 0.4839.
			BigDecimal b2 = new BigDecimal(duration.getDays() / 31.0000000001 );
			BigDecimal b3 = new BigDecimal(duration.getHours() / (double)24 / 31.0000000001 );
			BigDecimal b4 = new BigDecimal(duration.getMinutes() / (double)60 / 24 / 31.0 );
			BigDecimal sum = b1.add(b2 ).add(b3 ).add(b4 );
			
			views.setTextViewText(R.id.txtMonths, formatDecimal(sum, 5));

		} else if (dateFormatId.equals("YEARSSS") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_yyyyyyy);
			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes() };
			duration = calculateDuration(startDate, endDate, f );
			
			BigDecimal b1 = new BigDecimal(duration.getYears());
			// Converts the remainder to years with flat 12-month and 31-day units, so the fraction
			// only approximates calendar time.
			BigDecimal b2 = new BigDecimal(duration.getMonths() / 12.0000000001);
			BigDecimal b3 = new BigDecimal(duration.getDays() / 31.0000000001 / 12.0000000001);
			BigDecimal b4 = new BigDecimal(duration.getHours() / (double)24 / 31.0000000001 / 12.0000000001);
			BigDecimal b5 = new BigDecimal(duration.getMinutes() / (double)60 / 24 / 31.0 / 12.0000000001);
			BigDecimal sum = b1.add(b2).add(b3).add(b4).add(b5); 
			
			views.setTextViewText(R.id.txtYears, formatDecimal(sum, 6));
		} else if (dateFormatId.equals("DECADES") ) {
			views = new RemoteViews(context.getPackageName(), R.layout.duration_dcdcdcd);
			DurationFieldType[] f = new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes() };
			duration = calculateDuration(startDate, endDate, f );

			BigDecimal b1 = new BigDecimal(duration.getYears());
			BigDecimal b2 = new BigDecimal(duration.getMonths() / 12.0000000001);
			BigDecimal b3 = new BigDecimal(duration.getDays() / 31.0000000001 / 12.0000000001);
			BigDecimal b4 = new BigDecimal(duration.getHours() / (double)24 / 31.0000000001 / 12.0000000001);
			BigDecimal b5 = new BigDecimal(duration.getMinutes() / (double)60 / 24 / 31.0 / 12.0000000001);
			// The decade value is the year total divided by 10. This BigDecimal divide needs an
			// exact decimal result, or it throws an ArithmeticException.
			BigDecimal sum = b1.add(b2).add(b3).add(b4).add(b5).divide(new BigDecimal(10));
			
			views.setTextViewText(R.id.txtDecade, formatDecimal(sum, 7));
		}

		return views;
	}


	@Override
	public RemoteViews getLoadingView() {
		// Don't do the work in data fetching method. The service class can't show any Views to the user until this has returned! 
		// You can show a loading view until your are done processing the data. Just return a new RemoteViews object 
		// with your loading view layout.

		// You can customize the loading view to be whatever you like. This view will be shown in place of your data until the 
		// first time that onDataSetChanged()  is called

		return new RemoteViews(context.getPackageName(), R.layout.progress_bar);
	}

	@Override
	public int getViewTypeCount() {
		// The number of different RemoteViews objects that will be returned in getViewAt
		return DurationViewsFactory.totalCount;
	}

	@Override
	public long getItemId(int position) {
		// The ID for each item at position pos in your dataset.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// If your RemoteViews returned from getViewAt() contains exactly the same actual layout XML for 
		// different items (i.e. your StackView is rendered always with exactly the same layout/resource), 
		// you are encouraged to return true here so that the host may optimise for this case.

		return false;
	}

	/**
	 * Reloads the enabled formats, start date and color, and takes "now" once, so every page built
	 * in this cycle measures to the same end time.
	 */
	@Override
	public void onDataSetChanged() {
		Log.d("ViewFlipperWidgetService", "onDataSetChanged is fired...");
		

		// Only the enabled list is refreshed here; dateFormatIds and totalCount keep their values
		// from construction.
		this.selectedFormats =
				(ArrayList) ClockSettingsFragment.enabledDateFormatsFor(this.context, this.context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE) , this.appWidgetId);

		this.enabledCount = countEnabled(selectedFormats);
		this.endDate = CalendarUtil.now();

		this.startDate = loadStartDate(this.context, this.appWidgetId);

		this.textColor = LoveClockWidgetProvider.getStringSetting(this.context, this.appWidgetId, "TextColor");

		resetState();
	}

	private void resetState() {

		DurationViewsFactory.requestCount = 0;
		this.refreshDelay = 1000;
		this.lastViews = null;
	}

	/**
	 * Get the duration between the two dates, split into the given fields.
	 */
	private Period calculateDuration(Calendar startDate, Calendar endDate, DurationFieldType[] f) {

		long msTimeDuration = endDate.getTimeInMillis() - startDate.getTimeInMillis();
		// For correct calculation, set a zero values in Calendar
		DateTime dtstart = new DateTime(CalendarUtil.getYear(startDate) , CalendarUtil.getMonth(startDate) + 1, CalendarUtil.getDay(startDate ), 
				CalendarUtil.getHour(startDate), CalendarUtil.getMinute(startDate), CalendarUtil.getSecond(startDate), 0);
		DateTime dtend   = new DateTime(CalendarUtil.getYear(endDate), CalendarUtil.getMonth(endDate) + 1, CalendarUtil.getDay(endDate), 
				CalendarUtil.getHour(endDate), CalendarUtil.getMinute(endDate), CalendarUtil.getSecond(endDate), 0);

		PeriodType pt = PeriodType.forFields(f);

		Period duration = null;
		// If the TIMER is SETTED BACKWARD, then for SAFETY set the duration to ZERO.
		if ( msTimeDuration >= 0) {
			duration = new Interval(dtstart, dtend).toPeriod(pt);
		} else {
			duration = new Period();
		}

		return duration;
	}

	/**
	 * Missing keys default to the current time. On an exception, the Calendar still holds now,
	 * together with whatever fields were already set.
	 */
	private static Calendar loadStartDate(Context context, int id ) {
		Calendar startDate = Calendar.getInstance(Locale.getDefault());
		Calendar actualDate = CalendarUtil.now();
		try {	
			int relationStartDateYear   = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartDateYear", CalendarUtil.getYear(actualDate));			
			int relationStartDateMonth  = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartDateMonth", CalendarUtil.getMonth(actualDate));			
			int relationStartDateDay    = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartDateDay", CalendarUtil.getDay(actualDate));			
			int relationStartDateHour   = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartHour", CalendarUtil.getHour(actualDate));			
			int relationStartDateMinute = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartMinute", CalendarUtil.getMinute(actualDate));			
			int relationStartDateSecond = LoveClockWidgetProvider.getLongSetting(context, id, "RelationStartSecond", CalendarUtil.getSecond(actualDate));

			// MONTH receives the stored zero-based value directly, matching what the date picker
			// saved.
			startDate.set(Calendar.YEAR, relationStartDateYear);
			startDate.set(Calendar.MONTH, relationStartDateMonth);
			startDate.set(Calendar.DATE, relationStartDateDay);
			startDate.set(Calendar.HOUR_OF_DAY, relationStartDateHour);
			startDate.set(Calendar.MINUTE, relationStartDateMinute);
			startDate.set(Calendar.SECOND, relationStartDateSecond);

		} catch (Exception ex) {
			Log.d("LoveClockWidgetProvider", "getStartDate failed to get!", ex);
		}
		return startDate;
	}


	/**
	 * Returns early on an empty color string. Every text id that might exist in any duration
	 * layout gets the color, so one call covers all layouts.
	 */
	private void applyTextColor(RemoteViews rv, Context context, int id) {

		if (textColor == "" || textColor.length() == 0) return;

		if (rv != null) { 
			int textColorAsColor = Color.parseColor(textColor);

			rv.setTextColor(R.id.txtDecade, textColorAsColor);
			rv.setTextColor(R.id.txtYears, textColorAsColor);
			rv.setTextColor(R.id.txtDays, textColorAsColor);
			rv.setTextColor(R.id.txtHours, textColorAsColor);
			rv.setTextColor(R.id.txtWeeks, textColorAsColor);
			rv.setTextColor(R.id.txtMonths, textColorAsColor);
			rv.setTextColor(R.id.txtMinutes, textColorAsColor);
			rv.setTextColor(R.id.txtSeconds, textColorAsColor);
			rv.setTextColor(R.id.TextView01, textColorAsColor);
			rv.setTextColor(R.id.TextView02, textColorAsColor);
			rv.setTextColor(R.id.TextView03, textColorAsColor);
			rv.setTextColor(R.id.TextView04, textColorAsColor);
			rv.setTextColor(R.id.TextView05, textColorAsColor);
			rv.setTextColor(R.id.TextView06, textColorAsColor);
		}
	}

}
