package ch.selmevex.love.clock.pay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Loads, turns and encodes the partner picture, which the widget reads back from Base64 text.
 */
class ImageUtils {

	/**
	 * Returns null when the file cannot be read as an image.
	 */
	static Bitmap loadBitmap(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	static Bitmap rotate(String degrees, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(Float.parseFloat(degrees));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The view's bitmap as PNG bytes in Base64, or "" when the view holds no bitmap.
	 */
	static String toBase64(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	static byte[] base64ToBytes(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	static Bitmap bytesToBitmap(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
