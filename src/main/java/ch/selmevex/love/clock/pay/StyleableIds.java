package ch.selmevex.love.clock.pay;

/**
 * Attribute arrays read with obtainStyledAttributes. BackgroundTheme's index 0 is the theme's
 * gallery item background.
 */
class StyleableIds {
	static final int[] BackgroundTheme = { android.R.attr.galleryItemBackground };
}
