/*
 * Edits the partner details of one widget: a name and phone number, a picture file with its
 * preview rotation, and three checkbox options. Values are read once from the "LoveClockSettings"
 * preferences under keys ending in the widget id, shown by refreshViews in onStart and onResume,
 * and read back from the views by readViewsIntoFields on pause and in saveSettings. The contact
 * and image buttons start pickers with startActivityForResult; onActivityResult sets the fields
 * from the result, and the preview is rebuilt from the picture path and rotation when either is
 * changed through the screen. saveSettings puts every value into the given editor without
 * committing it.
 */
package ch.selmevex.love.clock.pay;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

public class PartnerSettingsFragment extends Fragment  {

	/**
	 * Same factory pattern as the clock settings: the widget id travels in the arguments bundle
	 * that onCreate reads.
	 */
	public static final PartnerSettingsFragment newInstance(int appWidgetId) {
		PartnerSettingsFragment myFragment = new PartnerSettingsFragment();

		Bundle args = new Bundle(1);
		args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myFragment.setArguments(args);

		return myFragment;
	}

	String loversName;
	String telephoneNumber;
	boolean confirmByDefault;
	Button openContactButton;
	SeekBar rotationSeekBar;
	TextView rotationValueView;
	TextView loversNameView;
	TextView phoneView;

	/**
	 * Name of an ImageView.ScaleType constant, converted with valueOf in updateImagePreview; a
	 * name with no matching constant throws IllegalArgumentException.
	 */
	String imageScaleTypeName;
	String userImageUrl;
	/**
	 * Encoded from the preview ImageView by readViewsIntoFields, so it holds the picture as shown,
	 * rotation included.
	 */
	String userImageBase64;
	/**
	 * Rotation in degrees as text; the seek bar writes multiples of 10.
	 */
	String userImageRotation = "0";
	boolean visibleByDefault;
	int appWidgetId;
	boolean loaded;

	/**
	 * Set in onCreateView and used by refreshViews to find its views.
	 */
	View rootView = null;

	/**
	 * Request codes that let onActivityResult tell the contact picker's result from the image
	 * picker's.
	 */
	final int pickContactRequest = 1;
	final int pickImageRequest = 2;
	boolean showUserImage;
	boolean activateCallOnImageClick;
	boolean showConfirmBeforeCall;

	/**
	 * Defaults for a fresh instance; loaded starts false so the first loadSettings call reads the
	 * preferences.
	 */
	public PartnerSettingsFragment() {
		visibleByDefault = true;
		imageScaleTypeName = "CENTER_CROP";
		confirmByDefault = true;
		loaded = false;
		Log.d("SettingsActivityPartnerFragment",
				"Empty partner fragment constructor ....");

	}

	@Override
	public void onCreate(Bundle icicle) {
		Log.d("SettingsActivityPartnerFragment",
				"*********************** onCreate ********************************");

		// The widget id is read before loadSettings because every preference key ends with it.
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
		Log.d("SettingsActivityPartnerFragment",
				"*********************** set the loversNameStr to '"
						+ loversName
						+ "' ********************************");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("SettingsActivityPartnerFragment",
				"********************** OnCreateView Partner appWidget is "
						+ appWidgetId + " ***********************");

		// Views are only inflated and wired here; refreshViews fills them later.
		rootView = inflater.inflate(R.layout.settings_frag_partner, container,
				false);

		((Button) rootView.findViewById(R.id.imageChooser))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Asks for any image type; the result comes back to onActivityResult with
						// pickImageRequest.
						Intent gi = new Intent();
						gi.setType("image/*");
						gi.setAction(Intent.ACTION_PICK);
						PartnerSettingsFragment.this.startActivityForResult(gi,
								pickImageRequest);
					}
				});

		rotationSeekBar = (SeekBar) rootView.findViewById(R.id.SeekBarImageRotater);
		rotationValueView = (TextView) rootView.findViewById(R.id.SeekBarImageRotaterValue);
		// Each seek bar step is 10 degrees, so progress 9 shows and stores "90". The preview is
		// redrawn on every change, also when refreshViews moves the bar to a new value with
		// setProgress.
		rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						rotationValueView
								.setText((progress * 10) + " " + getResources().getString(R.string.degreeText));
						
						userImageRotation = String.valueOf(progress * 10);
						updateImagePreview();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		openContactButton = (Button) rootView
				.findViewById(R.id.openContactButton);
		loversNameView = (TextView) rootView.findViewById(R.id.LoversName);
		phoneView = (TextView) rootView
				.findViewById(R.id.LoversTelephoneNumber);

		openContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picking from the phone data URI returns a phone row, whose CONTACT_ID
				// onActivityResult reads.
				Intent i = new Intent(Intent.ACTION_PICK,
						Phone.CONTENT_URI);

				PartnerSettingsFragment.this.startActivityForResult(i,
						pickContactRequest);
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		Log.d("SettingsActivityPartnerFragment", "onStart ");
		if (getView() == null) {
			Log.d("SettingsActivityPartnerFragment", "fragment is NULL");

		} else {
			refreshViews();
		}
		super.onStart();
	}

	/**
	 * Pushes the fields into the views; the rotation text is turned back into seek bar steps
	 * before the preview is redrawn.
	 */
	private void refreshViews() {

		EditText loversNameView = (EditText) rootView
				.findViewById(R.id.LoversName);
		EditText phoneView = (EditText) rootView
				.findViewById(R.id.LoversTelephoneNumber);

		CheckBox activateCallOnImageClickView = (CheckBox) rootView
				.findViewById(R.id.ActivateCallUserImage);
		CheckBox confirmBeforeCallView = (CheckBox) rootView
				.findViewById(R.id.ShowConfirmBeforeCall);
		CheckBox showUserImageView = (CheckBox) rootView
				.findViewById(R.id.showImageCheckbox);

		loversNameView.setText(this.loversName);
		phoneView.setText(this.telephoneNumber);
		activateCallOnImageClickView
				.setChecked(this.activateCallOnImageClick);

		confirmBeforeCallView.setChecked(this.showConfirmBeforeCall);
		showUserImageView.setChecked(this.showUserImage);
		String selectedUserImgageRotateValue;
		if (userImageRotation == "") {
			selectedUserImgageRotateValue = "0";
		} else {
			selectedUserImgageRotateValue = userImageRotation;
		}

		Log.d("SettingsActivityPartnerFragment",
				"!!! selectedUserImgageRotateValue after is "
						+ selectedUserImgageRotateValue);
		// Degrees become steps by integer division: "90" gives 9, and "95" would also give 9.
		rotationSeekBar.setProgress(Integer
				.parseInt(selectedUserImgageRotateValue) / 10);
		rotationValueView
				.setText(selectedUserImgageRotateValue + " " + getResources().getString(R.string.degreeText));
		updateImagePreview();
	}

	/**
	 * Reads the partner values once, defaulting to "Lover name", an empty phone number and picture
	 * path, rotation "0", calling on click off, confirmation on and the picture shown.
	 */
	private void loadSettings(SharedPreferences sharedPrefs, int appWidgetId) {
		if (loaded == false) {
			loversName = sharedPrefs.getString("LoversName" + appWidgetId,
					"Lover name");
			telephoneNumber = sharedPrefs.getString("TelephoneNumber"
					+ appWidgetId, "");
			userImageBase64 = sharedPrefs.getString("UserImageRotatedBase64"
					+ appWidgetId, "0");
			userImageRotation = sharedPrefs.getString(
					"UserImageRotation" + appWidgetId, "0");
			activateCallOnImageClick = sharedPrefs.getBoolean(
					"ActivateCallOnUserImageClicked" + appWidgetId, false);
			showConfirmBeforeCall = sharedPrefs.getBoolean(
					"ShowConfirmBeforeCall" + appWidgetId, true);
			showUserImage = sharedPrefs.getBoolean("UserImageVisible"
					+ appWidgetId, true);
			userImageUrl = sharedPrefs.getString("UserImage" + appWidgetId, "");
			Log.d("SettingsActivityRelationFragment",
					"Instance variables are set, ex. Loversname: " + loversName);
			loaded = true;
		}
	}

	/**
	 * Reads the editable views back into the fields. Rotation and picture path are not read here;
	 * the seek bar listener and onActivityResult set them directly.
	 */
	private void readViewsIntoFields() {

		loversName = ((EditText) getView().findViewById(R.id.LoversName))
				.getText().toString();
		telephoneNumber = ((EditText) getView().findViewById(
				R.id.LoversTelephoneNumber)).getText().toString();
		userImageBase64 = ImageUtils.toBase64((ImageView) getView()
				.findViewById(R.id.userImageViewPreview));
		showUserImage = isCheckedById(R.id.showImageCheckbox);
		activateCallOnImageClick = isCheckedById(R.id.ActivateCallUserImage);
		showConfirmBeforeCall = isCheckedById(R.id.ShowConfirmBeforeCall);
		Log.d("SettingsActivityRelationFragment",
				"saveAllValues, read display values and same them to our instance vars: "
						+ loversName + ", tel:" + telephoneNumber);
	}

	/**
	 * Same order as in the clock settings: load if needed, let the current view values override
	 * when a view exists, then put every value into the editor, which is not committed here.
	 */
	public void saveSettings(SharedPreferences sharedPrefs, SharedPreferences.Editor edPref,
			int appWidgetId) {

		Log.d("SettingsActvityRelationFragment",
				"User settings not loaded yet...do it now");
		/* make sure the settings are loaded from the shared preferences */
		loadSettings(sharedPrefs, appWidgetId);

		if (getView() != null) {
			Log.d("SettingsActvityRelationFragment",
					"get DATE & TIME values from the Pickers and store them in instance vars");
			readViewsIntoFields();
		}
		Log.d("SettingsActvityRelationFragment", "Save settings for appWidgetID:" + appWidgetId);
		edPref.putString("LoversName" + appWidgetId, loversName);
		edPref.putString("TelephoneNumber" + appWidgetId, telephoneNumber);
		edPref.putString("UserImageRotation" + appWidgetId,
				userImageRotation);
		// The path is stored next to the encoded image, and after a reload updateImagePreview
		// rebuilds the preview from that path.
		edPref.putString("UserImage" + appWidgetId, userImageUrl);
		edPref.putString("UserImageRotatedBase64" + appWidgetId, userImageBase64);
		edPref.putBoolean("UserImageVisible" + appWidgetId, showUserImage);
		edPref.putBoolean("ActivateCallOnUserImageClicked" + appWidgetId,
				activateCallOnImageClick);
		edPref.putBoolean("ShowConfirmBeforeCall" + appWidgetId,
				showConfirmBeforeCall);

	}

	// ********************************************************************************
	// ***************************
	// * Fragment Lifecycle events
	// ********************************************************************************
	// ***************************

	@Override
	public void onResume() {
		Log.d("SettingsActivityPartnerFragment", "onResume");
		if (getView() == null) {
			Log.d("SettingsActivityPartnerFragment", "fragment is NULL");

		} else {
			refreshViews();
		}
		super.onResume();

	}

	@Override
	public void onPause() {
		Log.d("SettingsActivityPartnerFragment", "onPause");
		if (getView() == null) {
			Log.d("SettingsActivityPartnerFragment", "fragment is NULL");

		} else {
			// Keeps edits in the fields so the next refreshViews restores them instead of the
			// stored values.
			readViewsIntoFields();
		}

		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("SettingsActivityPartnerFragment", "onActivityResult");

		long t1 = System.currentTimeMillis();
		// Results other than RESULT_OK leave every field as it was.
		if (resultCode == Activity.RESULT_OK) {
			Log.d("SettingsActivityPartnerFragment", "Activiy.RESULT_OK");
			// A picked image also turns on calling on image click and showing the picture;
			// refreshViews on resume puts these into the checkboxes.
			if (requestCode == pickImageRequest && data != null) {
				Log.d("SettingsActivityPartnerFragment",
						"PICK_IMAGE result, data not empty");

				// Becomes "" when the media query returns no row, and null when the row has no path.
				this.userImageUrl = getPathFromUri(data.getData());
				Log.d("SettingsActivityPartnerFragment", "userImageUrl:"
						+ userImageUrl);
				activateCallOnImageClick = true;
				showUserImage = true;
				// With an empty or null path, updateImagePreview leaves the preview untouched.
				updateImagePreview();

			} else {
				Log.d("SettingsActivityPartnerFragment", "data is NULL");
			}
			// PICK_CONTACT
			if (requestCode == pickContactRequest) {
				Log.d("SettingsActivityPartnerFragment", "PICK_CONTACT result");
				Uri contactData = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this.getActivity()
						.getApplicationContext(), contactData, null, null,
						null, null);
				// run the loader's query directly to get a cursor on the
				// picked contact
				Cursor c1 = cursorLoader.loadInBackground();

				// These empty defaults mean a contact with no phone row clears both the name and
				// the number.
				String number = "";
				String name = "";
				ContentResolver contentResolver = getActivity()
						.getContentResolver();

				if (c1.moveToFirst()) {
					Log.d("SettingsActivityPartnerFragment", "We have some ID's");
					String id = c1.getString(c1
							.getColumnIndexOrThrow(Phone.CONTACT_ID));
					Log.d("SettingsActivityPartnerFragment", "Contact.ID = "
							+ id);
					// Phone rows are looked up by the picked phone row's contact id. Only the first
					// matching row supplies the name and number.
					Cursor phoneCursor = contentResolver.query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?",
							new String[] { id }, null);
					if (phoneCursor.moveToFirst()) {
						Log.d("SettingsActivityPartnerFragment",
								"We found some data");
						name = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(Phone.DISPLAY_NAME));
						number = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(Phone.NUMBER));
						Log.d("SettingsActivityPartnerFragment", "Name: "
								+ name + ", phone: " + number);
					}
					phoneCursor.close();
					Log.e("Phone no & name :***: ", name + " : " + number);
					// Only the fields change here; the name and phone views show them at the next
					// refreshViews.
					loversName = name;
					telephoneNumber = number;

				}
				c1.close();
			}
			Log.d("SettingsActivityPartnerFragment",
					"Activiy.RESULT_OK NOT OK");
		}
		Log.d("SettingsActivity", "Time for onActivityResult(ms):"
				+ (System.currentTimeMillis() - t1));
	}

	/**
	 * Only redraws the preview; no field is written. The picture is loaded again from its file
	 * each time, so rotations are applied to the original and do not add up.
	 */
	final void updateImagePreview() {

		Log.d("SettingsActivity", "updateImagePreview started");
		long t1 = System.currentTimeMillis();
		// TextUtils.isEmpty is true for null as well as "", so neither reaches the file load.
		if (!TextUtils.isEmpty(userImageUrl)) {
			ImageView imageView = (ImageView) getView().findViewById(
					R.id.userImageViewPreview);

			long t3 = System.currentTimeMillis();
			Bitmap b = ImageUtils.loadBitmap(toFile(userImageUrl));
			// A null bitmap leaves the earlier preview as it was.
			if (b != null) {
				Log.d("SettingsActivity", "Imageview.setImageBitmap "
						+ b.getWidth() + " * " + b.getWidth());
				imageView.setImageBitmap(b);
				Log.d("SettingsActivity", "Time for setImageUri(ms):"
						+ (System.currentTimeMillis() - t3));
				imageView
						.setScaleType(ImageView.ScaleType
								.valueOf(imageScaleTypeName));
				// Rotation runs after setImageBitmap, because rotateAndSetPreview reads the bitmap
				// back from the view's drawable.
				rotateAndSetPreview(userImageRotation, imageView);
			}
		}
		Log.d("SettingsActivity", "Time for updateImagePreview(ms):"
				+ (System.currentTimeMillis() - t1));

	}

	/**
	 * Works on the ImageView's current drawable, which must be a BitmapDrawable, as it is right
	 * after setImageBitmap; the rotated bitmap then replaces it.
	 */
	private void rotateAndSetPreview(String rotationDegree, ImageView imageView) {
		long t1 = System.currentTimeMillis();
		Bitmap rotated = ImageUtils.rotate(rotationDegree,
				((BitmapDrawable) imageView.getDrawable()).getBitmap());
		imageView.setImageDrawable(new BitmapDrawable(getResources(), rotated));
		Log.d("SettingsActivity", "Time for rotateAndSetPreviewImage(ms):"
				+ (System.currentTimeMillis() - t1));
	}

	/**
	 * Looks up the MediaStore DATA column for the picked item; a null cursor also yields the empty
	 * string.
	 */
	private String getPathFromUri(Uri content) {
		String path = "";

		final String[] filePathColumns = { MediaStore.MediaColumns.DATA };

		final Cursor c = getActivity().getContentResolver().query(
				content,
				filePathColumns,
				null,
				null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int column_index = c
						.getColumnIndex(filePathColumns[0]);
				path = c.getString(column_index);
			}
			c.close();
		}

		return path;

	}

	private File toFile(String path) {
		return new File(path);
	}

	/**
	 * Needs the fragment's view; its only caller, readViewsIntoFields, runs after a getView check.
	 */
	private boolean isCheckedById(int id) {
		return ((CheckBox) getView().findViewById(id)).isChecked();
	}

}
