package com.almemex.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.almemex.mobile.Main;
import com.almemex.mobile.R;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.TaskHandler;

/**
 * If there are an instances of this App's widget, then the OS will send 
 * this AppWidgetProvider broadcasts via onUpdate(). When the last Instance
 * of the App's widgets are deleted, then onDisabled() will be called.
 * When the first instance is created then onEnabled() is also called.
 */
public class NewsWidgetProvider extends AppWidgetProvider {

	public static final String EXTRA_ITEM = "com.almemex.mobile.widget.EXTRA_ITEM";

	public static final String VIEW_ACTION =
			"com.almemex.mobile.widget.VIEW_NEWS";
	
	public static final String OPEN_ACTION =
			"com.almemex.mobile.widget.OPEN_NEWS";
	
	public static final String REFRESH_ACTION =
			"com.almemex.mobile.widget.REFRESH_NEWS";

	/**
	 * When the OS requests a broadcast with an action 
	 * we first check it's action, if it is VIEW_ACTION then
	 * we start the Main activity to view that news item.
	 * All actions are then passed to super.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(VIEW_ACTION)) {
			String id = intent.getStringExtra(EXTRA_ITEM);			
			
			Intent in = new Intent(context, Main.class);
			in.putExtra("id", id);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * called for a broadcast intent with Update flag. This sets up the 
	 * adapter and the pending intent template on each widget,
	 * and updates each widget once the widget news is fetched.
	 */
	@Override
	public void onUpdate(Context context, final AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i=0; i<appWidgetIds.length; i++) {
			// Set up the intent that starts the NewsWidgetService, which will
			// provide the views for this collection.
			final int Id = appWidgetIds[i];
			final Intent sintent = new Intent(context, NewsWidgetService.class);

			// Add the widget Id to intent
			sintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

			// Instantiate the RemoteViews object for the card template.
			final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.news_widget_layout);

			// Set up the RemoteViews object to use a RemoteViews adapter. 
			// This adapter connects
			// to a RemoteViewsService  through the specified intent.
			// This is how you populate the data.
			rv.setRemoteAdapter(Id, R.id.stack_view, sintent);

			// The empty view is displayed when the collection has no items. 
			// It should be a sibling of the collection view.
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

			// Here we setup the a pending intent template. Individuals items of a collection 
			// cannot setup their own pending intents, instead, the collection as a whole can 
			// setup a pending intent template, and the individual items can set a fillInIntent 
			// to create unique behavior on an item to item basis.
			Intent clickIntent = new Intent(context, NewsWidgetProvider.class);
			clickIntent.setAction(NewsWidgetProvider.VIEW_ACTION);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Id);

			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, Id, 
					clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent);

			Services ser = new Services(context);
			ser.getWidgetNews(true, 5, new TaskHandler() {

				@Override
				public void onFinish() {
					
					appWidgetManager.updateAppWidget(Id, rv);
				}
			});
		}

		// Tell the stack views that their data changed
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);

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
