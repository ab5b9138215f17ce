package ch.selmevex.love.clock.pay;

/**
 * Receives the checked states of the duration formats when MultiSpinner's dialog closes.
 */
public interface DateFormatListener {
	void onDateFormatsChanged(boolean[] checked);
}
