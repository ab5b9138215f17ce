package ch.selmevex.love.clock.pay;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher's part for a widget's collection view: it binds the RemoteViewsService that the
 * remote adapter intent names and, as Android does on the first binding of a new factory, calls
 * onDataSetChanged before it asks for views (Robolectric's own shadow skips that call).
 */
@Implements(value = RemoteViewsAdapter.class, isInAndroidSdk = false)
public class WidgetHostAdapter {

	@RealObject
	RemoteViewsAdapter real;
	RemoteViewsService.RemoteViewsFactory factory;

	RemoteViewsService.RemoteViewsFactory factory() {
		if (factory == null) {
			Intent intent = ReflectionHelpers.callInstanceMethod(real, "getRemoteViewsServiceIntent");
			factory = Robolectric.buildService(ViewFlipperWidgetService.class, intent).create().get().onGetViewFactory(intent);
			factory.onCreate();
			factory.onDataSetChanged();
		}
		return factory;
	}

	@Implementation
	protected boolean isDataReady() {
		return factory() != null;
	}

	@Implementation
	protected int getCount() {
		return factory().getCount();
	}

	@Implementation
	protected boolean isEmpty() {
		return getCount() == 0;
	}

	@Implementation
	protected Object getItem(int position) {
		return factory().getViewAt(position);
	}

	@Implementation
	protected long getItemId(int position) {
		return factory().getItemId(position);
	}

	@Implementation
	protected int getItemViewType(int position) {
		return 0;
	}

	@Implementation
	protected int getViewTypeCount() {
		return factory().getViewTypeCount();
	}

	@Implementation
	protected boolean hasStableIds() {
		return factory().hasStableIds();
	}

	@Implementation
	protected View getView(int position, View convertView, ViewGroup parent) {
		RemoteViews views = factory().getViewAt(position);
		return views.apply(parent.getContext(), parent);
	}

	@Implementation
	protected void notifyDataSetChanged() {
		factory().onDataSetChanged();
	}
}
