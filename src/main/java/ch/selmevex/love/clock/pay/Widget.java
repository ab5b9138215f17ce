package ch.selmevex.love.clock.pay;

/*
 * Widget: it is implemented like a subclass from LoveClockWidgetProvider.
 */
public class Widget extends LoveClockWidgetProvider {

}
