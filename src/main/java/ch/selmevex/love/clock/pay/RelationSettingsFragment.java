/*
 * Keeps one widget's relation start date and time in int fields. They are read once from the
 * "LoveClockSettings" preferences in onCreate, under keys ending in the widget id, with the
 * current moment as the default for missing keys. The date and time buttons open picker dialogs
 * whose onDateSet and onTimeSet callbacks overwrite the fields and redraw the two text views,
 * while onStart and onResume redraw from the fields. saveSettings writes the fields into an editor
 * supplied by the caller and does not commit it, so the caller must apply or commit.
 */
package ch.selmevex.love.clock.pay;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class RelationSettingsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Makes loadSettings read preferences only once per instance, so the call inside saveSettings
	 * keeps values chosen in the pickers instead of reloading the stored ones.
	 */
	boolean settingsLoaded = false;
	/**
	 * Read from the arguments in onCreate; saveSettings builds its keys from its own parameter and
	 * uses this field only in its log line.
	 */
	int appWidgetId;
	/**
	 * Besides this class, DateButtonListener and TimeButtonListener read these fields to seed the
	 * pickers.
	 */
	int year;
	int hour;
	int minute;
	/**
	 * onTimeSet never changes second, so it keeps the loaded value and is saved back unchanged.
	 */
	int second;
	/**
	 * Zero-based, as the DatePicker reports it; showDate adds one for display.
	 */
	int month;
	int day;

	/**
	 * The widget id goes into the arguments bundle, which onCreate reads; arguments are kept when
	 * the framework recreates the fragment.
	 */
	public static final RelationSettingsFragment newInstance(int appWidgetId) {
		RelationSettingsFragment f = new RelationSettingsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("appWidgetId", appWidgetId);
		f.setArguments(bundle);
		return f;
	}
	
	/**
	 * Android recreates fragments through this public no-argument constructor, so state must come
	 * from arguments rather than constructor parameters.
	 */
	public RelationSettingsFragment() {
        Log.d("SettingsActivityRelationFragment", "Empty relation fragment constructor ....");

	}
	
	@Override  	
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SettingsActivityRelationFragment", "*********************** onCreate ********************************");		
	
		// Throws if the fragment was created without newInstance, since getArguments() is then
		// null.
		this.appWidgetId = getArguments().getInt("appWidgetId");
		SharedPreferences prefs = getActivity().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
		// Loading here, before any view exists, makes the fields ready for onStart to display and
		// for the button listeners to seed pickers.
		loadSettings( prefs, appWidgetId);
		
		super.onCreate(savedInstanceState);
	}

	private void bindSetDateButton(View view) {
        Button dateButton = (Button) view.findViewById(R.id.set_date_button);
        dateButton.setOnClickListener(new DateButtonListener(this));
	}

	private void bindSetTimeButton(View view) {
        Button timeButton = (Button) view.findViewById(R.id.set_time_button);
        timeButton.setOnClickListener(new TimeButtonListener(this));
	}
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) { 
		Log.d("SettingsActivityRelationFragment", "*********************** onCreateView ********************************");		
		View  rootView = inflater.inflate(R.layout.settings_frag_relation, container, false);
		
		bindSetDateButton(rootView);
		bindSetTimeButton(rootView);

		return rootView;
    }  	
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("SettingsActivityRelationFragment", "onActivityCreated");		
		if (getView() == null)
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		Log.d("SettingsActivityRelationFragment", "onDestroy");		
		if (getView() == null)
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.onDestroy();
	}	

	@Override
	public void onPause() {
		Log.d("SettingsActivityRelationFragment", "onPause");		
		if (getView() != null) {
			saveDisplayValues();
		} else
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.d("SettingsActivityRelationFragment", "***** onResume *****");
		// showDate and showTime look up their text views through the activity, so they run only
		// once this fragment's layout exists.
		if (getView() != null) {
			showDisplayValues();
		} else
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		Log.d("SettingsActivityRelationFragment", "onStart ");		
		if (getView() != null) {
			showDisplayValues();
		} else
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");

		super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.d("SettingsActivityRelationFragment", "onStop");		
		if (getView() == null)
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		Log.d("SettingsActivityRelationFragment", "onActivityCreated");		
		if (getView() == null)
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		super.startActivity(intent);
	}

	private void showDisplayValues() {
		
		Log.d("SettingsActivityRelationFragment", "setDisplayValues, read instance values and set display for year:" + year +", month:" + month + ", hour:" + hour + ", minute" + minute);		
		showDate(year, month, day);
		showTime(hour, minute, second);		

	}
	
	private void saveDisplayValues() {
		Log.d("SettingsActivityRelationFragment", "saveAllValues except seconds, read display values and same them to our instance vars:" + year +", month:" + month + ", hour:" + hour + ", minute" + minute);		
	}
	
	/**
	 * Loads the relation start date and time from the preferences, only once.
	 */
	private void loadSettings(SharedPreferences  prefs, int appWidgetId ) {
		Log.e("SettingsActivityRelationFragment", "loadUserSettings from Preferences");
		if (!settingsLoaded) {
			
			Calendar actualDate = CalendarUtil.now();
			// Keys are the setting name plus the widget id, e.g. widget 7 reads
			// "RelationStartDateYear7"; the stored long is cast down to int.
			year  = (int)  prefs.getLong("RelationStartDateYear" + appWidgetId,    CalendarUtil.getYear(actualDate));
			month = (int)  prefs.getLong("RelationStartDateMonth" + appWidgetId,   CalendarUtil.getMonth(actualDate));
			day   = (int)  prefs.getLong("RelationStartDateDay" + appWidgetId,     CalendarUtil.getDay(actualDate));
			hour   = (int) prefs.getLong("RelationStartHour" + appWidgetId,    CalendarUtil.getHour(actualDate));
			minute = (int) prefs.getLong("RelationStartMinute" + appWidgetId,  CalendarUtil.getMinute(actualDate));
			second = (int) prefs.getLong("RelationStartSecond" + appWidgetId,  CalendarUtil.getSecond(actualDate));
			
			Log.d("SettingsActivityRelationFragment", "Instance variables are set: Actual date(or date from PREFS) year:" + year +" month:" + month + " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second);
			settingsLoaded = true;
		}
		
	}


	

	public void saveSettings(SharedPreferences prefs, SharedPreferences.Editor prefsEditor, int appWidgetId) {
		Log.e( "SettingsActvityRelationFragment","saveSettings started");		

		// Loading first means a fragment whose onCreate never ran still saves stored or current
		// values; after the first load this call changes nothing.
		loadSettings(prefs, appWidgetId); 
		if (getView() != null) {
			Log.d( "SettingsActvityRelationFragment","get DATE & TIME values from the Pickers and store them in instance vars");					
			
			saveDisplayValues();
		}
		Log.e( "SettingsActvityRelationFragment","Save settings for appWidgetID:" + this.appWidgetId +
				", " + this.year + "-" + this.month + "-" + this.day + "-" + this.hour + "-" + this.minute + "-" + this.second);	
		
		// Each int field is widened to long, matching the getLong calls in loadSettings.
		prefsEditor.putLong("RelationStartDateYear" + appWidgetId, this.year);				
		prefsEditor.putLong("RelationStartDateMonth" + appWidgetId, this.month);
		prefsEditor.putLong("RelationStartDateDay" + appWidgetId, this.day);
		prefsEditor.putLong("RelationStartHour" + appWidgetId, this.hour);
		prefsEditor.putLong("RelationStartMinute" + appWidgetId, this.minute);

		Log.e( "SettingsActvityRelationFragment","We save the seconds: " + this.second);	
		prefsEditor.putLong("RelationStartSecond" + appWidgetId, this.second);
		
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		
		// Fields are written before redrawing, so a later saveSettings and the next picker both
		// see the choice; e.g. March arrives as monthOfYear 2.
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		
		
		showDate(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		this.hour = hourOfDay;
		this.minute = minute;
		
		
		// Keeps the stored seconds: with second 42, choosing 09:15 shows and saves 09:15:42.
		showTime(hourOfDay, minute, second);
	}
	
	private void showDate(int year, int monthOfYear, int dayOfMonth) {
		TextView dateDisplay = (TextView) (getActivity().findViewById(R.id.date_set));
		// Adds one to the zero-based month, so monthOfYear 2 is formatted as month 3.
		dateDisplay.setText(CalendarUtil.formatDate(year, monthOfYear + 1, dayOfMonth));
	}
	
	private void showTime(int hour, int minute, int second) {
		TextView timeDisplay = (TextView) (getActivity().findViewById(R.id.time_set));
		timeDisplay.setText(CalendarUtil.formatTime(getActivity().getApplicationContext(), hour, minute, second));

	}	
	
}
