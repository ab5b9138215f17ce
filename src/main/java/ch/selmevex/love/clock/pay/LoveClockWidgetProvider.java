/*
 * Builds and refreshes an app widget from per-widget SharedPreferences entries, each stored under
 * a setting name followed by the widget id. onReceive routes broadcasts: refresh and update
 * actions go through onUpdate to updateWidget for every instance of the concrete subclass, while
 * duration and resize actions only make the widget's collection view reload. updateWidget binds
 * that collection to ViewFlipperWidgetService, renders background, texts, image and click targets
 * through updateViews, schedules or cancels a repeating alarm broadcast, and only then pushes the
 * views to the host. Icon ids chosen while rendering the background sit in static fields and are
 * read later in the same render. onDeleted removes a widget's settings and cancels its alarm.
 */
package ch.selmevex.love.clock.pay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;

public abstract class LoveClockWidgetProvider extends AppWidgetProvider {

	/**
	 * This is written by updateLogo and read by setUserImageFallback. It is static, so it is
	 * shared by all widget instances and holds whatever the last rendered background chose. It
	 * starts at the icon for the widget layout's own dark default background, bgblack.
	 */
	private static int userImageResId = R.drawable.phone_icon_white;
	/**
	 * Written by updateLogo and read by setPhoneIconVisibility; being static, it holds the small
	 * call icon picked by the most recently rendered background, whichever widget that was.
	 */
	private static int phoneIconResId = R.drawable.phone_icon_white_small;
	/**
	 * Last configuration orientation recorded by onUpdate, starting at 0, which is Configuration's
	 * undefined value.
	 */
	private static int orientation = 0;
	
	public static String widgetUri = "widget_uri";
			
	static private final String tag="LoveClockWidget"; // Logging tag
	
	/**
	 * Dispatches the broadcasts this provider handles itself and passes every other action to
	 * AppWidgetProvider's own dispatch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.i(tag, "onReceive Action: " + action);
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			// Deletion is handled here rather than by super, so onDeleted gets a one-element
			// array; an intent without a valid id does no cleanup.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Log.i("Widget deleted...", "Widget deleted, widgetID:" + appWidgetId);						
				this.onDeleted(context, new int[] {appWidgetId});
			}
		}
		
		else if( "ch.selmevex.love.clock.pay.REFRESH".equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) )
		{ 
			Log.i(tag, "Intent.getScheme: " + intent.getScheme());
			// The ComponentName uses the runtime subclass, so only instances of that concrete
			// provider are refreshed, and any ids carried in the intent are ignored.
			ComponentName thisWidget = new ComponentName(context, this.getClass());
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
			Log.i(tag, "onReceive, amount: " + allWidgetIds.length);

			if (allWidgetIds != null && allWidgetIds.length > 0) {				
				onUpdate(context, AppWidgetManager.getInstance(context), allWidgetIds);
			}
		}
		else if( "ch.selmevex.love.clock.pay.UPDATE_DURATION".equals(intent.getAction()) ) {
			ComponentName thisWidget = new ComponentName(context, this.getClass());
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
			
			if (allWidgetIds != null && allWidgetIds.length > 0) {
				// The widget id comes from the refresh click built in setOnClickActions; notifying
				// the collection makes its factory reload data for that one widget, and nothing
				// happens when the intent has no extras.
				Bundle extras = intent.getExtras();
                if (extras != null) {
                    int appWidgetId=extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
                    AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);
                }				
			}
		}
		else if( AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action) )
		{
			// A resize only reloads the collection; since super.onReceive is not reached here,
			// onAppWidgetOptionsChanged is not called for this action.
			Log.d(tag, "Resize event...we update our date display");
            final Bundle extras = intent.getExtras();
            int appWidgetId=extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);

            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);
		}
		else {
			super.onReceive(context, intent);
		}
	}
	
	/**
	 * Rebuilds one widget completely: the collection adapter intent, visuals, click actions and
	 * alarm, ending with a single push to the host.
	 */
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int id) {

		Log.e(tag, "onUpdate() updateWidget: "+ id);

		Intent intent = new Intent(context, ViewFlipperWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

		// Makes the intent unique per widget
		intent.setData( Uri.parse( intent.toUri(Intent.URI_INTENT_SCHEME) ) );

		// Both format lists go to the service as extras, and the casts need the returned lists to
		// be ArrayList instances because putStringArrayListExtra accepts only that type.
		ArrayList<String> enabledDateFormats = (ArrayList<String>) ClockSettingsFragment.enabledDateFormatsFor(context, getSettings(context), id);
		ArrayList<String> allDateFormats = (ArrayList<String>) ClockSettingsFragment.allDateFormatsFor(getSettings(context), id);
		intent.putStringArrayListExtra("ch.selmevex.love.clock.pay.SELECTED_DATE_FORMATS", enabledDateFormats);
		intent.putStringArrayListExtra("ch.selmevex.love.clock.pay.DATE_FORMAT_IDS", allDateFormats);

    	// The layout comes from the provider info registered for this id, so each concrete
    	// subclass renders its own layout.
    	RemoteViews views = new RemoteViews(context.getPackageName(), appWidgetManager.getAppWidgetInfo(id).initialLayout);
        views.setRemoteAdapter(R.id.duration_view, intent);

        // The host shows empty_view whenever the collection adapter reports no items.
        views.setEmptyView(R.id.duration_view, R.id.empty_view);
        // updateViews only records actions on the RemoteViews object; none reach the screen until
        // updateAppWidget at the end of this method.
        LoveClockWidgetProvider.updateViews(context, views, id);

		updatePlaceholder(context, views, id);

		//Update data
		appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.duration_view);

		// Scheduling runs on every update, so a changed alarm setting takes effect the next time
		// the widget is refreshed.
		updateAlarm(context, id);
		
		
        // Sends the full set of recorded actions, replacing the widget's previous views.
        AppWidgetManager.getInstance(context).updateAppWidget(id, views);
	}

	/**
	 * Starts or cancels the repeating alarm for one widget; a widget with no stored ALARMACTIVE
	 * value reads false and has its alarm cancelled.
	 */
	private void updateAlarm(Context context, int id) {

		Boolean isAlarmActive = getBooleanSetting(context, id, "ALARMACTIVE");
		// With no stored value the default 1000 is taken as the seconds count, so startAlarm would
		// repeat every 1000 × 1000 = 1,000,000 ms.
		int alarmIntervalInSeconds = getIntSetting(context, id, "ALARMINTERVALSECONDS", 1*1000);

		Log.e(tag, "isAlarmActive:" + isAlarmActive + ", Intervall" + alarmIntervalInSeconds);
		
		if(isAlarmActive) {
			startAlarm(context, id, alarmIntervalInSeconds);
		} else {
			cancelAlarm(context, id);
		}		
	}
		
    // Setup a recurring alarm with the given interval
    private void startAlarm(Context context, int id, int alarmIntervalInSeconds) {
    	Log.e(tag, "try to start Alarm...");

    	// The class plus the per-widget data URI decide which PendingIntent matches; extras take
    	// no part in that match, so each widget id gets its own alarm.
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
    	intent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"), String.valueOf(id)));
    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires 2 seconds from now; a stored interval of 60 gives a repeat
        // every 60,000 ms, and RTC_WAKEUP wakes the device. Setting an alarm for a PendingIntent
        // that already has one replaces the old alarm, so repeated updates do not stack alarms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (2 * 1000), (alarmIntervalInSeconds * 1000), pi);
    }    

    /**
     * Rebuilds an intent with the same class and data URI as startAlarm so the PendingIntent
     * matches and the alarm is removed; it is public and static so it can run without a provider
     * instance.
     */
    public static void cancelAlarm(Context context, int id) {
        Log.e(tag, "try to remove Alarm...");

    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);	    	
    	intent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"), String.valueOf(id)));
    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
    
	/**
	 * Refreshes each given widget in turn, after recording the current orientation in the shared
	 * static field.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.i(tag, "onUpdate updateWidgets: " + appWidgetIds.length);			
		
		if(context.getResources().getConfiguration().orientation != orientation)
		{
			orientation = context.getResources().getConfiguration().orientation;
		}		
		
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);			
		}

		// Called after the widgets are rebuilt, so it runs once per batch.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	
	
	 /** Initialize given widgets to their initial state */
    public static void updateViews(Context context, RemoteViews views, int id) {
    	// Order matters: updateVisualComponents sets the static icon ids through updateLogo, and
    	// updateUserImageLayout reads them, so reversing these calls would show icons chosen by an
    	// earlier render.
    	updateVisualComponents(views, context, id);
		updateUserImageLayout(context, views, id);
		setOnClickActions(context, views, id);
    }
    
    /**
     * All three helpers it calls act on the same userImageView, and the last visibility call in a
     * branch wins. With phone number and visible image: fallback and placeholder hide the view,
     * then updateUserImage shows the bitmap, with the call icon beside it. With a phone number but
     * no image: the view ends showing the phone fallback icon. Without a phone number: either the
     * bitmap, or the placeholder drawable.
     */
    private static void updateUserImageLayout(Context context, RemoteViews views, final int id)
    {
    	String base64Image = getStringSetting(context, id, "UserImage");

    	String telephoneNumber = getStringSetting(context, id, "TelephoneNumber");

		boolean isUserImageVisible = getBooleanSetting(context, id, "UserImageVisible");

		// Whether an image is set is judged from "UserImage", while updateUserImage draws the
		// bitmap stored under "UserImageRotatedBase64".
		final boolean isUserImageSet = (base64Image.length() > 0);
    	
    	if( !telephoneNumber.equals("")) //Phone number is set
    	{
    		if(isUserImageSet && isUserImageVisible)
    		{
				//Render user image...
				setUserImageFallback(views, false);
				setUserImageVisibility(views, false);
				updateUserImage(context, id, views, true);

				//Render call icon...
				setPhoneIconVisibility(views, true);

    		}else{
    			//Hide user image and call icon...
    			setUserImageVisibility(views, false);
    			updateUserImage(context, id, views, false);
    			setPhoneIconVisibility(views, false);

    			//Show the phone icon in place of the user image...
    			setUserImageFallback(views, true);
    		}
    	}else{ // not telephone number is set
    		if(isUserImageSet && isUserImageVisible)
    		{
    			//Hide call icon...
    			setUserImageFallback(views, false);
    			setPhoneIconVisibility(views, false);

    			//Render user image...
    			setUserImageVisibility(views, false);
    			updateUserImage(context, id, views, true);	

    		}else{
    			//Hide call icon...
    			setUserImageFallback(views, false);
    			setPhoneIconVisibility(views, false);

    			//Show the image placeholder...
    			updateUserImage(context, id, views, false);    			
    			setUserImageVisibility(views, true);
    		}    		
    	}
    }
    
    /**
     * Assigns click targets from the same settings updateUserImageLayout reads, so each tap
     * matches what is shown: call icon and picture lead to PhoneCall when a number exists, and to
     * SettingsActivity otherwise.
     */
    private static void setOnClickActions(Context context, RemoteViews views, final int id)
    {
    	// The logo area opens the settings in every case.
    	setActivityOnClick(context, views, id, SettingsActivity.class, R.id.logoLayout);
       	String telephoneNumber = getStringSetting(context, id, "TelephoneNumber");
    	String base64Image = getStringSetting(context, id, "UserImage");
    	
    	boolean isUserImageVisible = getBooleanSetting(context, id, "UserImageVisible");
    	//Check phone number, if no then we need to set all clicks to settings...
    	if(telephoneNumber.length() > 0 )
    	{
    		Log.d(tag, "Telefon number is:" + telephoneNumber);
    		//Check if we need to do a call or settings...
    		boolean isCallerEnabledOnUserImageClick = getBooleanSetting(context, id, "ActivateCallOnUserImageClicked");
    		
    		Log.d(tag, "setOnClickSettings, userImage value:" + base64Image);
    		
    		// The call icon is only shown in this case, so only here does it get its own call
    		// action; the picture then calls or opens settings depending on
    		// ActivateCallOnUserImageClicked.
    		if(base64Image.length() > 0 && isUserImageVisible)
    		{
    			//Then set to phone number if phone Icon is clicked
    			setCallOnClick(context, views, id, PhoneCall.class, R.id.phoneIcon);
    			
    			if(isCallerEnabledOnUserImageClick)
    			{
    				setCallOnClick(context, views, id, PhoneCall.class, R.id.PicturePart);
    			}else{
    				//If caller is not activated
    				setCallOnClick(context, views, id, SettingsActivity.class, R.id.PicturePart);
    			}
    		}else{
    			//Enable phone call on the picture part
    			setCallOnClick(context, views, id, PhoneCall.class, R.id.PicturePart);
    		}
    		
    	}else{
    		Log.d(tag, "Set Onclick Settings: Telephone number was empty");
    		// relationLayout gets a click action only in this branch.
    		setActivityOnClick(context, views, id, SettingsActivity.class, R.id.relationLayout);
    		setActivityOnClick(context, views, id, SettingsActivity.class, R.id.PicturePart);
    		setActivityOnClick(context, views, id, SettingsActivity.class, R.id.phoneIcon);
    		
    		Log.d(tag, "End of setOnclick Settings");
    	}

    	
    	// Sent to the concrete provider class registered for this id, so that subclass's onReceive
    	// handles UPDATE_DURATION.
    	Intent refreshIntent = new Intent(context, LoveClockWidgetProvider.getProviderClass(context, id));	    	
    	refreshIntent.setAction("ch.selmevex.love.clock.pay.UPDATE_DURATION"); 
    	refreshIntent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"), String.valueOf(id)));
    	refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        // requestCode 0 is shared by all widgets; the data URI keeps each widget's refresh
        // PendingIntent separate.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        views.setOnClickPendingIntent(R.id.refreshLayout, refreshPendingIntent); 
    }
    
    /**
     * Looks up the provider registered for the widget id and loads its class by name; returns null
     * if that class cannot be loaded.
     */
    public static Class getProviderClass(Context context, int id) {
		ComponentName provider = AppWidgetManager.getInstance(context).getAppWidgetInfo(id).provider;			
		String myProviderClassShort = provider.getClassName();
		Class myProviderClass = null;
		try {
			myProviderClass = Class.forName(myProviderClassShort);
		} catch (ClassNotFoundException e) {				
			Log.e("myProviderClass", "Class:" + myProviderClassShort + " not found!");
		}
		
		return myProviderClass;
	}
    
    /**
     * true puts the placeholder drawable into userImageView and shows it; false hides that same
     * view, which also hides a user bitmap or fallback icon.
     */
    private static void setUserImageVisibility(RemoteViews views, boolean visible) {
		if(visible)
		{
			views.setImageViewResource(R.id.userImageView, R.drawable.image_placeholder);
			views.setViewVisibility(R.id.userImageView, android.view.View.VISIBLE);
		}else{
			views.setViewVisibility(R.id.userImageView, android.view.View.INVISIBLE);
		}
		
	}

	/**
	 * When visible, decodes the stored rotated image from Base64 into a bitmap for userImageView;
	 * otherwise hides the view.
	 */
	private static void updateUserImage(Context context, int id, RemoteViews views, boolean visible) {

		if( visible) {
			Log.i(tag, "updateUserImage: "+ id);			

			long startTime = System.currentTimeMillis();

			try {

				String base64Image = getStringSetting(context, id, "UserImageRotatedBase64");
				// The view is shown before decoding, so on a decode failure it stays visible
				// without a new bitmap; the exception is only logged.
				views.setViewVisibility(R.id.userImageView, android.view.View.VISIBLE);

				if (base64Image != "")
				{
					Log.d(tag, "Start to setNewUserImage convert image Base64 to Bitmap" );

					views.setImageViewBitmap(R.id.userImageView, ImageUtils.bytesToBitmap(ImageUtils.base64ToBytes(base64Image)));
				}


			} catch (Exception e) {
				Log.e(tag, "Can't set user image!", e);
			}

			Log.d("SettingsActivity", "Time for setNewImage(ms):" + (System.currentTimeMillis()-startTime));
		}
		else
		{
			views.setViewVisibility(R.id.userImageView, android.view.View.INVISIBLE);
		}
	}

	/**
	 * When shown, the icon is the resource last chosen by updateLogo for the current background's
	 * contrast.
	 */
	private static void setPhoneIconVisibility(RemoteViews views, boolean visible) {
		if( visible) {
			views.setViewVisibility(R.id.phoneIcon, android.view.View.VISIBLE);
			views.setImageViewResource(R.id.phoneIcon, phoneIconResId);
		}
		else
		{
			views.setViewVisibility(R.id.phoneIcon, android.view.View.INVISIBLE);
		}
	}

	/**
	 * When shown, userImageView displays the phone icon chosen by updateLogo instead of a user
	 * bitmap.
	 */
	private static void setUserImageFallback(RemoteViews views, boolean visible) {
		if( visible) {
			views.setViewVisibility(R.id.userImageView, android.view.View.VISIBLE);
			views.setImageViewResource(R.id.userImageView, userImageResId);
		}
		else
		{
			views.setViewVisibility(R.id.userImageView, android.view.View.INVISIBLE);
		}
	}

	/** Update background, loversName and text color */
	private static void updateVisualComponents(RemoteViews views, Context context, int id) {
		Log.i(tag, "updateVisualComponents: "+ id);			
		
		// One try covers all three steps, so a failure in updateBackground also skips the lovers
		// name and text colour.
		try {
			updateBackground(views, context, id);
			updateLoversName(views, context, id);
			// Runs after updateBackground, so a stored TextColor overrides the black or white the
			// background picked.
			updateTextColor(views, context, id);
		} catch (Exception e) {
			Log.e(tag, e.getLocalizedMessage());
		}
	}
		
	private static void updateLoversName(RemoteViews views, Context context, int id)
	{
		Log.d(tag, "updateLoversName: "+ id);							
		// An unset name reads as the empty string and clears the text view.
		String loversName = getStringSetting(context, id, "LoversName");
		
		Log.d(tag, "found Lovers Name: "+ loversName);
		
		//Overwrite with getStringSetting the previous value of LoversName
		views.setTextViewText(R.id.TxtLoversName, loversName);
		
	}
	
	private static void updateTextColor(RemoteViews views, Context context, int id)
	{
		Log.d(tag, "updateTextColor: "+ id);								
		String textColor = getStringSetting(context, id, "TextColor");
		// An unset colour leaves the background's text colour. For "#FF0000", parseColor yields
		// 0xFFFF0000; a string parseColor rejects throws, and updateVisualComponents catches and
		// logs it.
		if(textColor != "" && textColor.length() != 0)
		{
			int intColor = Color.parseColor(textColor);
			updateTextColors(views, intColor);
		}
	}
	
	
    // Intentionally does nothing
    private static void updatePlaceholder(Context context, RemoteViews views, int id)
    {
    }

	/**
	 * Maps the stored drawable id to a background, a text colour and a logo variant; every branch
	 * passes updateLogo the opposite of its text colour, e.g. bgpink gets black text and "WHITE",
	 * bgpinkdark white text and "BLACK".
	 */
	private static void updateBackground(RemoteViews views, Context context, int id)
	{
		Log.i(tag, "updateBackground: "+ id);			

		// The setting holds a drawable resource id as a long; the default 0 matches no branch, so
		// an unset or unknown value leaves the layout's own background, text colours, logo and the
		// static icon ids from the previous render.
		long selector = getLongPref(context, id, "BackgroundImage");

		if ( selector == R.drawable.bgpink)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgpink);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");
		}
		else if ( selector == R.drawable.bgpinkbright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgpinkbright);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");
		}
		else if ( selector == R.drawable.bgpinkwet)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgpinkwet);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");			
		}
		else if ( selector == R.drawable.bgpinkdark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgpinkdark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		} 
		else if ( selector == R.drawable.bgblack)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgblack);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgblacktotal)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgblacktotal);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgwhitetotal)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgwhitetotal);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
			
		}
		else if ( selector == R.drawable.bgwhitewithline)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgwhitewithline);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}		
		else if ( selector == R.drawable.bggrey)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggrey);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}			
		else if ( selector == R.drawable.bgblackgrid)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgblackgrid);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgblue)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgblue);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgbluelight)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgbluelight);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bgbluedark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgbluedark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgbluerelief)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgbluerelief);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bggrass)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggrass);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}		
		else if ( selector == R.drawable.bggreenleaves)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreenleaves);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		} 
		else if ( selector == R.drawable.bghearts)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bghearts);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		} 
		else if ( selector == R.drawable.bglila)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bglila);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}

		else if ( selector == R.drawable.bglilabright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bglilabright);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		} 
		else if ( selector == R.drawable.bgliladark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgliladark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		} 
		else if ( selector == R.drawable.bgmagenta)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgmagenta);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		} 
		else if ( selector == R.drawable.bgorange)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgorange);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		
		else if ( selector == R.drawable.bgorangedark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgorangedark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgorangebright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgorangebright);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}		
		else if ( selector == R.drawable.bgyellow)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgyellow);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}	
		else if ( selector == R.drawable.bgyellowdark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgyellowdark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgyellowbright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgyellowbright);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bggreen)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreen);
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bggreendark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreendark);
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bggreenbright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreenbright);			
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bgred)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgred);			
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgreddark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgreddark);			
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgredbright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgredbright);			
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}

		else if ( selector == R.drawable.bgtuerkis)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtuerkis);			
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bgtuerkisdark)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtuerkisdark);			
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgtuerkisbright)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtuerkisbright);			
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
		else if ( selector == R.drawable.bgtrans_white)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtrans_white);
			
			updateTextColors(views, Color.WHITE);
			updateLogo(views, "BLACK");	
		}
		else if ( selector == R.drawable.bgtrans_black)
		{
			views.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtrans_black);
			
			updateTextColors(views, Color.BLACK);
			updateLogo(views, "WHITE");	
		}
	}


	/** Change background logo depending if the update is set for LIGHT or DARK background */
	private static void updateLogo(RemoteViews views, String textColor) {
		Log.i(tag, "updateLogo");
		
		// "white" selects the inverted logo, black app name and black phone icons; any other
		// string selects the white set.
		if ( textColor.equalsIgnoreCase("white"))
		{
			views.setImageViewResource(R.id.widgetLogo, R.drawable.icon_inverted);
			views.setTextColor(R.id.app_name, Color.BLACK);

			userImageResId = R.drawable.phone_icon_black;
			phoneIconResId = R.drawable.phone_icon_black_small;
		}
		else
		{
			views.setImageViewResource(R.id.widgetLogo, R.drawable.icon);
			views.setTextColor(R.id.app_name, Color.WHITE);

			userImageResId = R.drawable.phone_icon_white;
			phoneIconResId = R.drawable.phone_icon_white_small;
		}
	}
    
    /**
     * Only the title and lovers-name texts are recoloured; the app name colour is set by
     * updateLogo.
     */
    private static void updateTextColors(RemoteViews views, int textColor){
    	Log.i(tag, "updateTextColors");
    	views.setTextColor(R.id.txtTitle, textColor);
    	views.setTextColor(R.id.TxtLoversName, textColor);
    }
    
  	/**
  	 * Keys join the setting name and widget id, e.g. "ALARMINTERVALSECONDS" with id 42 reads
  	 * "ALARMINTERVALSECONDS42".
  	 */
  	public static int getIntSetting(Context context, int id, String name, int defaultValue )
  	{
  		SharedPreferences settings = getSettings(context);
  		return settings.getInt(name + id, defaultValue);
  	}
  	
	/**
	 * Reads the long stored under name+id and narrows it to int, keeping only its low 32 bits.
	 */
	public static int getLongSetting(Context context, int id, String name, long defaultValue )
  	{
  		SharedPreferences settings = getSettings(context);
  		return (int)settings.getLong(name + id, defaultValue);
  	}
  	
    /**
     * Returns 0 when the key is missing, which updateBackground treats as no background chosen.
     */
    private static long getLongPref(Context context, int id, String name)
    {
  		SharedPreferences settings = getSettings(context);
  		return settings.getLong(name + id, 0);
    }
    
    /**
     * Missing keys read as false, so every boolean option defaults to off.
     */
    private static boolean getBooleanSetting(Context context, int id, String name)
    {
  		SharedPreferences settings = getSettings(context);
  		return settings.getBoolean(name + id, false);
    }
    
    /**
     * Missing keys read as the empty string, which callers treat as not set.
     */
    public static String getStringSetting(Context context, int id, String name)
    {
  		SharedPreferences settings = getSettings(context);
  		return settings.getString(name + id, "");
    }
    
    /**
     * Every per-widget setting is read from the one "LoveClockSettings" file in private mode 0.
     */
    private static SharedPreferences getSettings(Context context)
    {
    	/** Get a reference to the application preferences.*/
  		SharedPreferences settings = context.getSharedPreferences("LoveClockSettings", 0);
  		return settings;
    }

	/**
	 * For each deleted id, its settings are removed and its alarm cancelled, so no alarm broadcast
	 * keeps targeting a removed widget.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(tag, "onDeleted number of Love clock instances: " + appWidgetIds.length);
		for(int i=0;i<appWidgetIds.length;i++)
		{
			int id = appWidgetIds[i];
			removePreferences(context, id);
			cancelAlarm(context, id);
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/** Remove all preferences that are related to the given widget id */
	private void removePreferences(Context context, int id) {
		Log.d("Widget", "Remove preferences for appWidgetID:" + id);
		
		// MODE_PRIVATE is 0, so this is the same file getSettings reads.
		SharedPreferences settings = context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
	    // Only the keys listed here are removed; a new per-widget setting must be added to this
	    // list or it stays in the file after the widget is deleted.
	    editor.remove("RelationStartDateYear" + id);             
        editor.remove("RelationStartDateMonth" + id);
	    editor.remove("RelationStartDateDay" + id);
	    editor.remove("RelationStartHour" + id); 
	    editor.remove("RelationStartMinute" + id);
	    editor.remove("RelationStartSecond" + id);	    
        editor.remove("LoversName" +id);
        editor.remove("TelephoneNumber" + id);
        editor.remove("BackgroundImage" + id);
        editor.remove("TextColor" + id);
        editor.remove("ALARMACTIVE" + id);
        editor.remove("ALARMINTERVALSECONDS" + id);
        editor.remove("CurrentActionBarTab" + id);
        
		editor.remove("DAYSSSS" + id);
		editor.remove("DECADES" + id);
		editor.remove("HOURSSS" + id);
		editor.remove("MINUTES" + id);
		editor.remove("MMDDDHH" + id);
		editor.remove("MONTHSS" + id);
		editor.remove("SECONDS" + id);
		editor.remove("WEEKSSS" + id);
		editor.remove("YEARSSS" + id);
		editor.remove("YYDDDHH" + id);
		editor.remove("YYMMDD" + id);
		editor.remove("YYMMMDDHHMMSS" + id);
		editor.remove("YYWWWDD" + id);
        editor.remove("UserImageRotation" + id);

		editor.remove("UserImageRotatedBase64" + id);
		editor.remove("ShowConfirmBeforeCall" + id);
		editor.remove("UserImage" + id);
		editor.remove("UserImageVisible" + id);
		editor.remove("ActivateCallOnUserImageClicked" + id);

		// commit writes synchronously, so the keys are gone before onDeleted goes on to cancel the
		// alarm.
		editor.commit();
		Log.d("Widget", "Removed all preferences for appWidgetID:" + id);
	}

    // Will be used for the settings part
	private static void setActivityOnClick(Context context, final RemoteViews views, int id, Class activityToOpen, int layoutToClickOn) {
		//Intent and pending intent that will be run on click on the settings
		Intent settingsIntent = new Intent(context, activityToOpen);
		
		// CLEAR_TOP is set first and NEW_TASK added, since the activity is started from the widget
		// host rather than from an activity of this app.
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		
		// The data URI separates each widget's PendingIntent; without it every widget would share
		// one, showing the extras of whichever was built last.
		settingsIntent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"), String.valueOf(id)));

		// Matching ignores flags and extras, so a SettingsActivity intent from this method and one
		// from setCallOnClick for the same widget resolve to one PendingIntent, and
		// FLAG_UPDATE_CURRENT leaves the latest extras on it.
		PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(layoutToClickOn, pendingSettingsIntent);
		Log.d(tag, "Finished to set onClickPendingIntent on class" + activityToOpen + ", layoutId:" + layoutToClickOn);
	}
	
	/**
	 * Like setActivityOnClick, but also passes the widget's ShowConfirmBeforeCall choice as the
	 * boolean extra "confirmCall".
	 */
	private static void setCallOnClick(Context context, final RemoteViews views, int id, Class activityToOpen, int layoutToClickOn)
	{		
		//Intent and pending intent that will be run on click, passing the call confirmation setting
		Intent phoneCallIntent = new Intent(context, activityToOpen);
		phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		phoneCallIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		phoneCallIntent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"), String.valueOf(id)));

		// Read each time the click actions are rebuilt, so a changed choice reaches the activity
		// after the next widget update.
		boolean isConfirmCallEnabled = getBooleanSetting(context, id, "ShowConfirmBeforeCall");

		phoneCallIntent.putExtra("confirmCall", isConfirmCallEnabled);
		
		PendingIntent pendingPhoneCallIntent = PendingIntent.getActivity(context, 0, phoneCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(layoutToClickOn, pendingPhoneCallIntent);
		Log.d(tag, "Finished to set CallonClickPendingIntent on class" + activityToOpen + ", layoutId:" + layoutToClickOn);
	}
}
