package ch.selmevex.love.clock.pay;

/*
 * Love Clock2, it is implemented like a subclass of LoveClockWidgetProvider.
 */
public class LoveClock22 extends LoveClockWidgetProvider {

}
