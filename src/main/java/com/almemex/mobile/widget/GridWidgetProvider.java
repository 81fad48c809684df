package com.almemex.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.almemex.mobile.Main;
import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.TaskHandler;

/**
 * If there are an instances of this App's widget, then the OS will send 
 * this AppWidgetProvider broadcasts via onUpdate(). When the last Instance
 * of the App's widgets are deleted, then onDisabled() will be called.
 * When the first instance is created then onEnabled() is also called.
 */
public class GridWidgetProvider extends AppWidgetProvider {

	public static final String EXTRA_ITEM = "com.almemex.mobile.widget.GRID_EXTRA_ITEM";

	public static final String VIEW_ACTION =
			"com.almemex.mobile.widget.GRID_VIEW_NEWS";
	
	public static final String REFRESH_ACTION =
			"com.almemex.mobile.widget.GRID_REFRESH_NEWS";

	/**
	 * When the OS requests a broadcast with an action 
	 * we first check it's action, if it is VIEW_ACTION then
	 * we start the Main activity to view that news item;
	 * if it is REFRESH_ACTION the widgets are updated again.
	 * All actions are then passed to super.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (intent.getAction().equals(VIEW_ACTION)) {
			String id = intent.getStringExtra(EXTRA_ITEM);			
			
			Intent in = new Intent(context, Main.class);
			in.putExtra("id", id);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
		else if(intent.getAction().equals(REFRESH_ACTION)){
			MyApp.LogInfo("GRID_REFRESH_NEWS");
			int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
			this.onUpdate(context, mgr, appWidgetIds);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * called for a broadcast intent with Update flag. This fetches the 
	 * widget news first. Once the news is fetched
	 * the adapter and the pending intent templates are set on each widget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Services ser = new Services(context);
		ser.getWidgetNews(true, 10, "mob", new TaskHandler() {
			
			@Override
			public void onFinish() {
				for (int i=0; i<appWidgetIds.length; i++) {
					// Set up the intent that starts the GridWidgetService, which will
					// provide the views for this collection.
					Intent intent = new Intent(context, GridWidgetService.class);

					// Add the widget Id to intent
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

					// Add the widget Id to data so each data set is unique and
					// doesn't get a cached version (by Android)
					intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

					// Instantiate the RemoteViews object for the card template.
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.grid_widget_layout);

					// Set up the RemoteViews object to use a RemoteViews adapter. 
					// This adapter connects
					// to a RemoteViewsService  through the specified intent.
					// This is how you populate the data.
					rv.setRemoteAdapter(appWidgetIds[i], R.id.grid_view, intent);

					// The empty view is displayed when the collection has no items. 
					// It should be a sibling of the collection view.
					rv.setEmptyView(R.id.grid_view, R.id.empty_view);

					// Here we setup the a pending intent template. Individuals items of a 
					// collection 
					// cannot setup their own pending intents, instead, the collection as a 
					// whole can 
					// setup a pending intent template, and the individual items can set a 
					// fillInIntent 
					// to create unique behavior on an item to item basis.
					Intent toastIntent = new Intent(context, GridWidgetProvider.class);
					toastIntent.setAction(GridWidgetProvider.VIEW_ACTION);
					toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
					intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
							context, appWidgetIds[i], toastIntent, 
							PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setPendingIntentTemplate(R.id.grid_view, toastPendingIntent);
					
					// Refresh button
					Intent tIntent = new Intent(context, GridWidgetProvider.class);
					tIntent.setAction(GridWidgetProvider.REFRESH_ACTION);
					tIntent.putExtra("appWidgetIds", appWidgetIds);
					PendingIntent tPendingIntent = PendingIntent.getBroadcast(context, 
							appWidgetIds[i], tIntent, 
							PendingIntent.FLAG_UPDATE_CURRENT);
					rv.setOnClickPendingIntent(R.id.button_refresh, tPendingIntent);
					
					// add the adapter for the card grid.
					appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
				}
			}
		});
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
}
