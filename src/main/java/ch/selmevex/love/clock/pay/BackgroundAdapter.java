/*
 * Feeds a gallery of widget background choices from a fixed array of drawable ids, where a gallery
 * position is an index into that array. backgroundIdAt turns a chosen position into a resource
 * id, and positionOf maps an id back to its position, so the array order links the two.
 * Reordering entries shifts positions but leaves the ids unchanged. Each thumbnail gets a backing
 * drawable read from the theme's BackgroundTheme attribute.
 */
package ch.selmevex.love.clock.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class BackgroundAdapter extends BaseAdapter {
	/**
	 * Read from the theme in the constructor. It is 0 when the attribute is unset, and
	 * setBackgroundResource(0) then shows no backing.
	 */
	int backgroundResId;
	private Context context;
	// background images shown inside gallery
	private Integer[] backgroundImages = { R.drawable.bgblack, R.drawable.bgblackgrid, R.drawable.bgblacktotal, R.drawable.bggrey, R.drawable.bgtrans_black, R.drawable.bgtrans_white, R.drawable.bgwhitetotal,
			R.drawable.bgwhitewithline, R.drawable.bgblue, R.drawable.bgbluelight, R.drawable.bgbluerelief, R.drawable.bgbluedark, R.drawable.bgtuerkis, R.drawable.bgtuerkisbright, R.drawable.bgtuerkisdark,
			R.drawable.bglila, R.drawable.bglilabright, R.drawable.bgliladark, R.drawable.bgmagenta, R.drawable.bgpinkwet, R.drawable.bgpink, R.drawable.bgpinkbright, R.drawable.bgpinkdark,
			R.drawable.bghearts, R.drawable.bgred, R.drawable.bgredbright, R.drawable.bgreddark, R.drawable.bgorange, R.drawable.bgorangebright, R.drawable.bgorangedark, R.drawable.bgyellow,
			R.drawable.bgyellowbright, R.drawable.bgyellowdark, R.drawable.bggrass, R.drawable.bggreen, R.drawable.bggreenbright, R.drawable.bggreenleaves, R.drawable.bggreendark, };

	public BackgroundAdapter(Context c) {
		context = c;

		TypedArray styledAttributes = context.obtainStyledAttributes(R.styleable.BackgroundTheme);
		// Reads the gallery item background. recycle must follow, because obtained TypedArrays
		// are shared.
		backgroundResId = styledAttributes.getResourceId(R.styleable.BackgroundTheme_android_galleryItemBackground, 0);
		styledAttributes.recycle();
	}

	public int getCount() {
		return backgroundImages.length;
	}

	/**
	 * Returns the position itself; backgroundIdAt gives the drawable id for it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Method returns the background resource ID for a given position.
	 * 
	 * @param position
	 *            the position of the background resource ID to return
	 * @return the background resource ID for a given position
	 */
	public int backgroundIdAt(int position) {
		// Throws ArrayIndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return backgroundImages[position];
	}

	/**
	 * Method to find the correct position of the resource inside the backgroundImages array for a given resource id. The method compares contained images to find the correct resource position of backgroundImageId.
	 * 
	 * @param backgroundImageId
	 *            resource id for which the position should be found
	 * @return position of backgroundImageId inside the backgroundImages array. In case no image could be found for
	 *         backgroundImageId, position 0 is returned.
	 */
	public int positionOf(long backgroundImageId) {

		// Linear search: the id of bggrey returns 3. An unknown id returns 0, the same as bgblack,
		// so a miss cannot be told apart from the first image.
		for (int counter = 0; counter < backgroundImages.length; counter++) {
			if (backgroundImageId == backgroundImages[counter]) {
				return counter;
			}
		}

		// return 0, in case no image could be found.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(context);
		i.setImageResource(backgroundImages[position]);
		// Every thumbnail is 150 by 150 pixels and scaled to fit inside that box with its aspect
		// ratio kept.
		i.setLayoutParams(new Gallery.LayoutParams(150, 150));
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setBackgroundResource(backgroundResId);
		return i;
	}

}
