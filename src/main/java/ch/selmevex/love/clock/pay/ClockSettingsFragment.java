/*
 * Edits the look and alarm settings of one widget, whose id arrives in the arguments bundle, and
 * keeps them in the "LoveClockSettings" preferences under keys ending in that id. Stored values
 * are read once in onCreate, pushed into the views by refreshViews in onStart and onResume, and
 * changed by small listener classes that write the selected* fields of this fragment. onPause and
 * saveSettings copy those selections into the stored fields, and saveSettings then puts everything
 * into the given editor. Date-format flags live in a static store that all instances share and
 * that is reloaded for whichever widget id is asked for.
 */
package ch.selmevex.love.clock.pay;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

public class ClockSettingsFragment extends Fragment implements DateFormatListener {

	/**
	 * Passes the widget id in the arguments bundle; onCreate reads it back with getArguments(), so
	 * the fragment should be built through this factory.
	 */
	public static final ClockSettingsFragment newInstance(int appWidgetId) {
		ClockSettingsFragment myFragment = new ClockSettingsFragment();

		Bundle args = new Bundle(1);
		args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * Display labels for the text colour spinner; textColorValuesAdapter holds the stored values
	 * at the same positions and is never attached to a view, only used to map between a value and
	 * its position.
	 */
	ArrayAdapter textColorAdapter;

	ArrayAdapter textColorValuesAdapter;
	/**
	 * Same label/value pairing as the text colour adapters: alarmIntervalAdapter feeds the
	 * spinner, and alarmIntervalValuesAdapter maps positions to interval strings such as "60" that
	 * end up in alarmIntervalSeconds.
	 */
	ArrayAdapter alarmIntervalAdapter;
	ToggleButton alarmToggle;
	Spinner textColorSpinner;
	Spinner alarmIntervalSpinner;
	ArrayAdapter alarmIntervalValuesAdapter;
	int appWidgetId;
	private Gallery backgroundGallery;

	/**
	 * Background id as stored in the preferences; selectedBackground holds the gallery's current
	 * choice until saveViewState copies it here.
	 */
	private long backgroundImage;
	/**
	 * Makes loadSettings read the preferences only once per instance, so a later saveSettings call
	 * does not overwrite values the user has already changed.
	 */
	boolean loaded = false;
	private String textColor;
	boolean alarmActive = false;
	BackgroundAdapter backgroundAdapter;
	long selectedBackground;
	MultiSpinner durationFormatsSpinner;

	/**
	 * Static, so every instance and the static helpers share one store; each loadDateFormats call
	 * overwrites all its flags with the values saved for the given widget id.
	 */
	private static DateFormatStore dateFormats;
	int alarmIntervalSeconds = 60;
	/**
	 * Current spinner choices, written by the select listeners and copied into textColor and
	 * alarmIntervalSeconds by saveViewState.
	 */
	String selectedTextColor = "";
	String selectedAlarmInterval = "60";

	public ClockSettingsFragment() {

		super();
	}

	@Override
	public void onCreate(Bundle icicle) {
		Log.d("SettingsActivityPartnerFragment",
				"*********************** onCreate ********************************");

		// The widget id must be known before loadSettings, because every preference key ends with
		// it; loading here means refreshViews in onStart already has values to show.
		appWidgetId = this.getArguments().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID);
		if (getView() == null) {
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");
		}
		/* load the settings of this widget from the shared preferences */
		loadSettings(
				getActivity().getSharedPreferences(
						"LoveClockSettings", Context.MODE_PRIVATE), appWidgetId);
		super.onCreate(icicle);

		Log.d("SettingsActivityLayoutFragment",
				"*********************** onCreate ********************************");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("SettingsActivityLayoutFragment",
				"********************* onCreateView Layout*************************");
		// Only builds the views and attaches listeners; refreshViews fills them from the fields
		// later.
		View rootView = inflater.inflate(R.layout.settings_frag_layout,
				container, false);

		alarmToggle = (ToggleButton) rootView.findViewById(R.id.alarmButton);
		alarmToggle.setOnClickListener(new AlarmToggleListener(this));

		/* background gallery */
		backgroundGallery = (Gallery) rootView
				.findViewById(R.id.backgroundGallery);
		backgroundAdapter = new BackgroundAdapter(getActivity());
		backgroundGallery.setAdapter(backgroundAdapter);

		backgroundGallery
				.setOnItemClickListener(new BackgroundClickListener(this));

		/* Textcolor spinner */
		textColorSpinner = (Spinner) rootView
				.findViewById(R.id.textcolorSpinner);
		textColorAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.textcolors, android.R.layout.simple_spinner_item);
		textColorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColorSpinner.setAdapter(textColorAdapter);

		textColorValuesAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.textcolorValues, android.R.layout.simple_spinner_item);
		textColorSpinner
				.setOnItemSelectedListener(new TextColorSelectListener(this));

		/* alarm interval spinner */
		alarmIntervalSpinner = (Spinner) rootView
				.findViewById(R.id.alarmIntervalSpinner);
		alarmIntervalAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.alarmInterval, android.R.layout.simple_spinner_item);
		alarmIntervalAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmIntervalSpinner.setAdapter(alarmIntervalAdapter);

		alarmIntervalValuesAdapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.alarmIntervalValues,
				android.R.layout.simple_spinner_item);
		alarmIntervalSpinner
				.setOnItemSelectedListener(new AlarmIntervalSelectListener(
						this));
		return rootView;
	}

	/**
	 * Reads this widget's values, with defaults "WHITE", background 0, alarm off and 60 for any
	 * absent key. For widget 7 the text colour key is "TextColor7". Nothing happens once loaded is
	 * set.
	 */
	public void loadSettings(SharedPreferences sharedPrefs, int appWidgetId) {
		if (!loaded) {
			textColor = sharedPrefs.getString("TextColor" + appWidgetId, "WHITE");
			backgroundImage = sharedPrefs.getLong("BackgroundImage"
					+ appWidgetId, 0L);
			loadDateFormats(sharedPrefs, appWidgetId);
			alarmActive = sharedPrefs.getBoolean("ALARMACTIVE" + appWidgetId,
					false);
			alarmIntervalSeconds = sharedPrefs.getInt("ALARMINTERVALSECONDS"
					+ appWidgetId, 60);

			loaded = true;
		}
	}

	/**
	 * Reloads the shared store for this widget before asking for the enabled formats, so the list
	 * reflects this widget rather than one loaded earlier.
	 */
	private static List enabledDateFormats(
			SharedPreferences sharedPrefs, int appWidgetId) {

		loadDateFormats(sharedPrefs, appWidgetId);

		return dateFormats.enabledFormats();
	}

	private static List allDateFormats(
			SharedPreferences sharedPrefs, int appWidgetId) {

		loadDateFormats(sharedPrefs, appWidgetId);

		return dateFormats.allFormats();
	}

	/**
	 * Flags are stored as strings and parsed with Boolean.valueOf, which gives true only for
	 * "true" in any letter case and false for anything else. The defaults enable YYMMDD alone, so
	 * a widget with nothing saved starts with only YYMMDD on among these formats. The store is
	 * created on first use.
	 */
	private static void loadDateFormats(SharedPreferences sharedPrefs,
			int appWidgetId) {
		if (dateFormats == null) {
			dateFormats = new DateFormatStore();
		}
		dateFormats.setFormatEnabled("YYMMDD",
				Boolean.valueOf(
						sharedPrefs
								.getString("YYMMDD" + appWidgetId, "true"))
						.booleanValue());
		dateFormats.setFormatEnabled("YYMMMDDHHMMSS", Boolean.valueOf(
				sharedPrefs
						.getString("YYMMMDDHHMMSS" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("YYDDDHH",
				Boolean.valueOf(
						sharedPrefs
								.getString("YYDDDHH" + appWidgetId, "false"))
						.booleanValue());
		dateFormats.setFormatEnabled("YYWWWDD", Boolean.valueOf(
				sharedPrefs
						.getString("YYWWWDD" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("MMDDDHH",
				Boolean.valueOf(
						sharedPrefs
								.getString("MMDDDHH" + appWidgetId, "false"))
						.booleanValue());
		dateFormats.setFormatEnabled("SECONDS", Boolean.valueOf(
				sharedPrefs
						.getString("SECONDS" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("MINUTES", Boolean.valueOf(
				sharedPrefs
						.getString("MINUTES" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("HOURSSS",
				Boolean.valueOf(
						sharedPrefs
								.getString("HOURSSS" + appWidgetId, "false"))
						.booleanValue());
		dateFormats.setFormatEnabled("DAYSSSS",
				Boolean.valueOf(
						sharedPrefs
								.getString("DAYSSSS" + appWidgetId, "false"))
						.booleanValue());
		dateFormats.setFormatEnabled("WEEKSSS", Boolean.valueOf(
				sharedPrefs
						.getString("WEEKSSS" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("MONTHSS", Boolean.valueOf(
				sharedPrefs
						.getString("MONTHSS" + appWidgetId, "false"))
				.booleanValue());
		dateFormats.setFormatEnabled("YEARSSS",
				Boolean.valueOf(
						sharedPrefs
								.getString("YEARSSS" + appWidgetId, "false"))
						.booleanValue());
		dateFormats.setFormatEnabled("DECADES",
				Boolean.valueOf(sharedPrefs.getString("DECADES" + appWidgetId,
						"false")).booleanValue());
	}

	/**
	 * Public entry for other classes; reloads the flags of the given widget and returns its
	 * enabled formats.
	 */
	public static List enabledDateFormatsFor(
			Context context, SharedPreferences sharedPrefs, int appWidgetId) {
		return enabledDateFormats(sharedPrefs, appWidgetId);
	}

	public static List allDateFormatsFor(
			SharedPreferences sharedPrefs, int appWidgetId) {
		return allDateFormats(sharedPrefs, appWidgetId);
	}

	/**
	 * Order matters: loadSettings first fills the fields if the fragment was never created, then
	 * current view selections override them when a view exists, and only then are the values put
	 * into the editor. Nothing is committed here.
	 */
	public void saveSettings(SharedPreferences sharedPrefs, SharedPreferences.Editor edPref,
			int appWidgetId) {

		Log.d("SettingsActvityLayoutFragment",
				"User settings not loaded yet...do it now");
		/* make sure the settings are loaded from the shared preferences */
		loadSettings(sharedPrefs, appWidgetId);

		if (getView() != null) {
			saveViewState();
		}

		edPref.putLong("BackgroundImage" + appWidgetId, backgroundImage);
		edPref.putString("TextColor" + appWidgetId, textColor);
		edPref.putBoolean("ALARMACTIVE" + appWidgetId, alarmActive);
		edPref.putInt("ALARMINTERVALSECONDS" + appWidgetId, alarmIntervalSeconds);

		// Flags go in as strings from enabledFlag, matching the getString reads in
		// loadDateFormats.
		edPref.putString("YYMMDD" + appWidgetId, dateFormats.enabledFlag("YYMMDD"));
		edPref.putString("YYMMMDDHHMMSS" + appWidgetId,
				dateFormats.enabledFlag("YYMMMDDHHMMSS"));
		edPref.putString("YYDDDHH" + appWidgetId, dateFormats.enabledFlag("YYDDDHH"));
		edPref.putString("YYWWWDD" + appWidgetId, dateFormats.enabledFlag("YYWWWDD"));
		edPref.putString("MMDDDHH" + appWidgetId, dateFormats.enabledFlag("MMDDDHH"));
		edPref.putString("SECONDS" + appWidgetId, dateFormats.enabledFlag("SECONDS"));
		edPref.putString("MINUTES" + appWidgetId, dateFormats.enabledFlag("MINUTES"));
		edPref.putString("HOURSSS" + appWidgetId, dateFormats.enabledFlag("HOURSSS"));
		edPref.putString("DAYSSSS" + appWidgetId, dateFormats.enabledFlag("DAYSSSS"));
		edPref.putString("WEEKSSS" + appWidgetId, dateFormats.enabledFlag("WEEKSSS"));
		edPref.putString("MONTHSS" + appWidgetId, dateFormats.enabledFlag("MONTHSS"));
		edPref.putString("YEARSSS" + appWidgetId, dateFormats.enabledFlag("YEARSSS"));
		edPref.putString("DECADES" + appWidgetId, dateFormats.enabledFlag("DECADES"));

	}

	// ********************************************************************************
	// ***************************
	// * Fragment Lifecycle events
	// ********************************************************************************
	// ***************************

	@Override
	public void onResume() {

		if (getView() == null) {
			Log.d("SettingsActivityLayoutFragment", "fragment is NULL");

		} else {
			refreshViews();
		}
		super.onResume();

	}

	@Override
	public void onPause() {

		if (getView() == null) {
			Log.d("SettingsActivityPartnerFragment", "fragment is NULL");

		} else {
			// Captures the selections into the stored fields, so refreshViews on return shows the
			// user's choices rather than the values loaded from preferences.
			saveViewState();
		}

		super.onPause();
	}

	@Override
	public void onStart() {

		if (getView() == null) {
			Log.d("SettingsActivityRelationFragment", "fragment is NULL");

		} else {
			refreshViews();
		}
		super.onStart();
	}

	private void refreshViews() {

		// The text colour value is looked up in the values array and the position found is
		// selected in the label spinner; ArrayAdapter.getPosition gives -1 for an absent value.
		int position = textColorValuesAdapter.getPosition(this.textColor);
		textColorSpinner.setSelection(position);

		int backgroundPosition = this.backgroundAdapter
				.positionOf(this.backgroundImage);
		this.backgroundGallery.setSelection(backgroundPosition);
		// Resetting selectedBackground to the shown item means a later saveViewState without any
		// gallery tap writes the same id back.
		this.selectedBackground = backgroundAdapter
				.backgroundIdAt(backgroundPosition);

		// The multi-select spinner gets the format names, the "all" label, this fragment as its
		// change listener and the store's current flags.
		durationFormatsSpinner = (MultiSpinner) getView().findViewById(
				R.id.duration_formats);

		durationFormatsSpinner.setItems(dateFormatsFromActivity(),
				getString(R.string.preferencesAll), this, dateFormats.selectedFlags());

		// setChecked does not fire the click listener, so visibility is updated explicitly.
		alarmToggle.setChecked(alarmActive);
		updateAlarmVisibility();

		// The interval is matched as text in the values array, e.g. 60 becomes "60".
		int alarmSelected = alarmIntervalValuesAdapter.getPosition(String
				.valueOf(alarmIntervalSeconds));
		alarmIntervalSpinner.setSelection(alarmSelected);
	}

	/**
	 * Label, warning and spinner are shown or hidden together, and GONE also removes their space.
	 * Needs a view, which both callers have when they call it.
	 */
	final void updateAlarmVisibility() {

		if (this.alarmActive) {
			alarmIntervalSpinner.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.alarmIntervallText).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.alarmWarning).setVisibility(
					View.VISIBLE);
		} else {
			alarmIntervalSpinner.setVisibility(View.GONE);
			getView().findViewById(R.id.alarmIntervallText).setVisibility(
					View.GONE);
			getView().findViewById(R.id.alarmWarning).setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the current selections into stored values; Integer.valueOf throws
	 * NumberFormatException if selectedAlarmInterval is not a whole number, so the values array
	 * must hold only integers.
	 */
	private void saveViewState() {

		textColor = selectedTextColor;
		backgroundImage = selectedBackground;
		alarmActive = alarmToggle.isChecked();
		alarmIntervalSeconds = Integer.valueOf(selectedAlarmInterval);

	}

	private List dateFormatsFromActivity() {
		return dateFormats.formatNames(getActivity());
	}

	@Override
	public void onDateFormatsChanged(boolean[] checked) {

		boolean atLeastOneSelected = false;
		for (int i = 0; i < checked.length; i++) {
			dateFormats.setFormatEnabledAt(i, checked[i]);

		}

		Log.d("SettingsActivityLayoutFragment", "List size " + checked.length);
		// Stops at the first true flag; only the all-false case needs the warning.
		for (boolean b : checked) {
			Log.d("SettingsActivityLayoutFragment", "found a " + b);
			if (b) {
				atLeastOneSelected = true;
				break;
			}
		}

		if (atLeastOneSelected == false) {
			Toast.makeText(getActivity(),
					getString(R.string.preferencesNotAnyDateformatsSelecetd),
					Toast.LENGTH_LONG).show();
		}
	}
}
