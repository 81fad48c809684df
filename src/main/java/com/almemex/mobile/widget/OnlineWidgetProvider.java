/*
 * Keeps home-screen news widgets showing the time, title and image of the first item of a widget
 * news feed, with a refresh button and taps that open Main. Each redraw builds fresh RemoteViews
 * from the static news list and image cache, and also asks Services for the feed; that request's
 * success callback replaces the list and starts a background image download when the first item's
 * image isn't cached. Redraws follow the refresh broadcast, enabling, periodic updates when
 * auto-refresh is on, the end of loadData's fetch and the end of each image download. The list and
 * the cache are static, so every widget instance shows the same item.
 */
package com.almemex.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.almemex.mobile.Main;
import com.almemex.mobile.R;
import com.almemex.mobile.model.CategoryNews;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.SettingsDB;
import com.almemex.mobile.utils.TaskHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnlineWidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the broadcast that the Refresh button sends back to this provider; its "wid" extra
	 * carries the id of the widget to redraw.
	 */
	public static final String REFRESH_ACTION="com.almemex.mobile.widget.REFRESH_NEWS";
	/**
	 * Image cache keyed by image URL; entries are only added by loadImageTask, and a cached entry
	 * lets a redraw show the image and hide the progress bar.
	 */
	static final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
	/**
	 * Feed items shared by all widget ids; only index 0 is read, and each successful fetch
	 * replaces the whole list.
	 */
	public static ArrayList<NewsRow> news = new ArrayList<NewsRow>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(REFRESH_ACTION)) {
			int wid = intent.getExtras().getInt("wid");
			AppWidgetManager appwg = AppWidgetManager.getInstance(context);
			// Passing refresh as true keeps the progress bar visible; loadData's onFinish then
			// redraws with refresh false, which can hide it.
			updateAppWidget(context, appwg, wid, true);
			loadData(context, wid);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppWidgetManager appwg = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, OnlineWidgetProvider.class);
		// Android calls onEnabled when the first instance is added, so every id present at that
		// time is drawn and fetched.
		int[] ids = appwg.getAppWidgetIds(thisWidget);
		for (int i = 0; i < ids.length; i++) {
			updateAppWidget(context, appwg, ids[i]);
			loadData(context, ids[i]);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Perform this loop procedure for each App Widget that belongs to this provider
		SettingsDB mySettings = new SettingsDB(context);
		// With auto-refresh off, periodic updates leave widgets as they are; the Refresh button
		// still works through onReceive.
		if (mySettings.autoRefresh()) {
			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				updateAppWidget(context, appWidgetManager, appWidgetId);
				loadData(context, appWidgetId);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	public static void updateAppWidget(final Context context, AppWidgetManager appWgManager, final int appWidgetId) {
		updateAppWidget(context, appWgManager, appWidgetId, false);
	}

	/**
	 * The refresh flag only decides whether the progress bar may be hidden in this pass; all else
	 * is drawn the same.
	 */
	public static void updateAppWidget(final Context context, AppWidgetManager appWgManager, final int appWidgetId, boolean refresh) {
		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.onlinewidget);

		final Services service = new Services(context);
		service.getWidgetNews(false, new TaskHandler() {

			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					CategoryNews data = (CategoryNews) result;
					news = data.content;
					// Only the first item is shown, and its image is downloaded only when the URL
					// isn't already cached. An empty list has nothing to show.
					if (!news.isEmpty() && !drawableMap.containsKey(news.get(0).image) && news.get(0).image != null) {
						// Load Image
						(new loadImageTask()).execute(context, news.get(0).image, appWidgetId);
					}
				}
			}
		});

		//Refresh
		Intent rIntent = new Intent(context, OnlineWidgetProvider.class);
		rIntent.setAction(REFRESH_ACTION);
		rIntent.putExtra("wid", appWidgetId);
		// Extras don't make PendingIntents distinct, so each widget's refresh intent has the
		// widget's id as its request code; a rebuild replaces only its own.
		views.setOnClickPendingIntent(R.id.Refresh, PendingIntent.getBroadcast(context, appWidgetId, rIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		// The bar is shown by default and hidden only when the first item's image is null or
		// cached and refresh is false; for an uncached URL it stays until the image task redraws.
		views.setViewVisibility(R.id.prg, View.VISIBLE);


		// On an empty list, only the refresh intent and the progress bar are set, and the other
		// views keep whatever the layout defines.
		if (news.size() != 0) {
			//OpenLive News Page
			Intent active = new Intent(context, Main.class);
			active.putExtra("cid", "LLN");
			PendingIntent catPendingIntent = PendingIntent.getActivity(context, appWidgetId * 2, active, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.goOnline, catPendingIntent);

			//OpenDetailss
			Intent read = new Intent(context, Main.class);
			read.putExtra("id", news.get(0).id.toString());
			// Each widget has two request codes of its own, even for goOnline and odd for this one,
			// so no widget's intent replaces another's with the same target class.
			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, appWidgetId * 2 + 1, read, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.openNews, actionPendingIntent);

			//Set Time+Title
			views.setTextViewText(R.id.txt_time, news.get(0).time);
			views.setTextViewText(R.id.txt_title, news.get(0).title);

			//Get and Load Image
			if (news.get(0).image == null) {
				if (!refresh)views.setViewVisibility(R.id.prg, View.GONE);
				views.setImageViewResource(R.id.img_news, R.drawable.online_pic);

			} else {
				// An uncached URL leaves the image view unset; the download started in onSuccess
				// calls updateAppWidget again when it ends.
				if (drawableMap.containsKey(news.get(0).image)) {
					if (!refresh)views.setViewVisibility(R.id.prg, View.GONE);
					Bitmap bitmap = ((BitmapDrawable) drawableMap.get(news.get(0).image)).getBitmap();
					views.setImageViewBitmap(R.id.img_news, bitmap);
				}
			}
		}
		// Instruct the widget manager to update the widget
		appWgManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Asks the service with true instead of false; onFinish then redraws without the refresh flag,
	 * so the progress bar can be hidden.
	 */
	public void loadData(final Context context, final int wid) {
		Services service = new Services(context);
		service.getWidgetNews(true, new TaskHandler() {

			@Override
			public void onFinish() {
				// Instruct the widget manager to update the widget
				AppWidgetManager appwg = AppWidgetManager.getInstance(context);
				updateAppWidget(context, appwg, wid);
			}
		});
	}

	/**
	 * Arguments must be a Context, the image URL String and an Integer widget id, in that order,
	 * because doInBackground casts them by position.
	 */
	private static class loadImageTask extends AsyncTask<Object, Void, Void> {
		private Context context;
		private Drawable d = null;
		private String urlString = "";
		private int wid = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Object... args) {
			context = (Context) args[0];
			urlString = (String) args[1];
			wid = (Integer) args[2];
			try {
				// Any IOException leaves d null, so nothing is cached, but onPostExecute still
				// redraws and the progress bar stays shown.
				URL aURL = new URL(urlString);
				URLConnection conn = aURL.openConnection();
				conn.setUseCaches(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				d = Drawable.createFromStream(is, urlString);
				is.close();
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask runs onPostExecute on the main thread, so the cache write and the redraw
			// happen there and not on the download thread.
			if (d != null)drawableMap.put(urlString, d);
			AppWidgetManager appwg = AppWidgetManager.getInstance(context);
			updateAppWidget(context, appwg, wid);
		}
	}
}
