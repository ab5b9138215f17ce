/*
 * Registers fake contacts and media providers and writes a 40-by-20 PNG to a temporary folder,
 * then opens the settings screen for bound widget 5 and answers its contact and image pickers with
 * URIs these providers resolve. Media.path is static, so a test can swap the picture the media
 * provider returns between picks.
 */
package ch.selmevex.love.clock.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostAdapter.class)
public class PartnerTabTest {

	/** The phone's stand-ins: a provider answers only queries. */
	public abstract static class Stub extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Phone data rows: _ID, CONTACT_ID, name, number; row ids differ from contact ids. */
	public static class Contacts extends Stub {
		static final Object[][] ROWS = { { 57L, 3L, "Anna", "0791234567" }, { 3L, 8L, "Bert", "0449876543" } };

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			for (Object[] row : ROWS) {
				// A query with no selection looks the row up by the URI's last segment against
				// _ID; with one, it matches CONTACT_ID against the first argument.
				String match = sel == null ? uri.getLastPathSegment() : args[0];
				// So lookup "57" finds Anna by _ID, while "3" finds Bert by _ID but Anna by
				// CONTACT_ID; reading the wrong column gives the wrong partner.
				if (String.valueOf(row[sel == null ? 0 : 1]).equals(match)) c.addRow(row);
			}
			return c;
		}
	}

	public static class Media extends Stub {
		static String path;

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// A null path still gives one row, with a null DATA value.
			c.addRow(new Object[] { path });
			return c;
		}
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
	ActivityController<SettingsActivity> controller;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		File png = tmp.newFile("anna.png");
		// Width and height differ, so a 90-degree turn shows up as swapped dimensions.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Media.path = png.getPath();
		// The authorities the contacts and media content URIs use, so the activity's queries reach
		// these providers.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Media.class, "media");
		WidgetProviderTest.bind(app, 5, Widget.class);
	}

	void open() {
		controller = SettingsActivityTest.open(5);
		activity = controller.get();
	}

	/** Clicks the button, then answers the picker as the other app does while this screen is stopped. */
	void pick(int button, Uri answer) {
		activity.findViewById(button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		// Robolectric matches the started intent to route the answer to the activity's result
		// callback with that intent's request code.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(answer));
		controller.restart().resume();
	}

	<T> T view(int id) {
		// Unchecked cast; the view type is chosen at the call site.
		return (T) activity.findViewById(id);
	}

	Bitmap preview() {
		return ((BitmapDrawable) this.<ImageView>view(R.id.userImageViewPreview).getDrawable()).getBitmap();
	}

	@Test
	public void pickedContactAndPictureAreSaved() {
		open();
		// The URI's last segment is row _ID 57, so the provider returns Anna.
		pick(R.id.openContactButton, Uri.withAppendedPath(Phone.CONTENT_URI, "57"));
		assertEquals("Anna", this.<EditText>view(R.id.LoversName).getText().toString());
		assertEquals("0791234567", this.<EditText>view(R.id.LoversTelephoneNumber).getText().toString());

		// a picture the media provider gives no path for shows nothing, and the screen stays
		String path = Media.path;
		Media.path = null;
		pick(R.id.imageChooser, Uri.parse("content://media/external/images/media/10"));
		Media.path = path;
		// This pick returns the real file, whose 40-pixel width shows it loaded unturned.
		pick(R.id.imageChooser, Uri.parse("content://media/external/images/media/9"));
		assertEquals(40, preview().getWidth());
		assertTrue(this.<CheckBox>view(R.id.showImageCheckbox).isChecked());
		// Picking a picture checks both boxes without further clicks.
		assertTrue(this.<CheckBox>view(R.id.ActivateCallUserImage).isChecked());

		shadowOf(activity).clickMenuItem(R.id.save_settings);
		assertEquals("Anna", prefs.getString("LoversName5", null));
		assertEquals("0791234567", prefs.getString("TelephoneNumber5", null));
		assertEquals(Media.path, prefs.getString("UserImage5", null));
		assertFalse(prefs.getString("UserImageRotatedBase645", "").isEmpty());
		assertTrue(prefs.getBoolean("UserImageVisible5", false));
		assertTrue(prefs.getBoolean("ActivateCallOnUserImageClicked5", false));
		// Never set in this test, so true here is the screen's own default.
		assertTrue(prefs.getBoolean("ShowConfirmBeforeCall5", false));
	}

	@Test
	public void sliderTurnsThePreviewByTenDegreesAStep() {
		prefs.edit().putString("UserImage5", Media.path).commit();
		open();
		assertEquals(40, preview().getWidth());
		// Each slider step is 10 degrees: progress 9 turns the 40-by-20 image to 20 by 40.
		this.<SeekBar>view(R.id.SeekBarImageRotater).setProgress(9);
		assertEquals("90 degrees", this.<TextView>view(R.id.SeekBarImageRotaterValue).getText().toString());
		assertEquals(20, preview().getWidth());
		assertEquals(40, preview().getHeight());

		shadowOf(activity).clickMenuItem(R.id.save_settings);
		assertEquals("90", prefs.getString("UserImageRotation5", null));
		// The saved Base64 decodes back to a PNG only 20 wide, so the turned bitmap is what was
		// saved.
		byte[] saved = ImageUtils.base64ToBytes(prefs.getString("UserImageRotatedBase645", ""));
		assertEquals(20, ImageUtils.bytesToBitmap(saved).getWidth());
	}
}
