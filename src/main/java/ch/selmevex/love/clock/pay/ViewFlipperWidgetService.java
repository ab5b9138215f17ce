/*
 * Supplies the remote views factory for the widget's collection view, creating a
 * DurationViewsFactory from the application context and the binding intent each time one is
 * requested.
 */
package ch.selmevex.love.clock.pay;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class ViewFlipperWidgetService extends RemoteViewsService
{

   @Override
   public RemoteViewsFactory onGetViewFactory(Intent intent)
   {
	  Log.i("ViewFlipperWidgetService", "public constructor");
      return new DurationViewsFactory(this.getApplicationContext(), intent);
   }

}
