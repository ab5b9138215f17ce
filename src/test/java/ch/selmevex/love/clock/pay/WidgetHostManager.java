package ch.selmevex.love.clock.pay;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part when a widget's data changes: the widget's collection view with that id
 * tells its adapter, which asks the widget's factory for fresh pages (Robolectric's own shadow
 * does nothing there).
 */
@Implements(AppWidgetManager.class)
public class WidgetHostManager extends ShadowAppWidgetManager {

	@Implementation
	protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
		View widget = getViewFor(appWidgetId);
		if (widget != null) { // a widget's first update asks before it is shown
			((BaseAdapter) ((AdapterView<?>) widget.findViewById(viewId)).getAdapter()).notifyDataSetChanged();
		}
	}
}
