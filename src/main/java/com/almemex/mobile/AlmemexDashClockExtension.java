/*
 * A DashClock extension that, on each update, fetches one news row and publishes its time and
 * title, with a click that opens that item in NewsView.
 */
package com.almemex.mobile;

import android.content.Intent;

import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.TaskHandler;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

public class AlmemexDashClockExtension extends DashClockExtension {

	@Override
	protected void onUpdateData(int reason) {
		Services s = new Services(this);
		s.getDashClockNews(new TaskHandler() {

			@Override
			public void onSuccess(Object result) {
				NewsRow news = (NewsRow) result;
				showUpdate(news.id, news.time, news.title);
			}

			@Override
			public void onFailure() {
				// On failure the card still shows, with id 0, no time and the error text.
				showUpdate(0, "", getResources().getString(R.string.error_loading));
			}
		});
	}

	private void showUpdate(Integer nid,String time,String title) { 
		Intent i = new Intent(this,NewsView.class);
		i.setAction("SHOW_NEWS");
		// The id goes in as a String extra under "id", as NewsView reads it.
		i.putExtra("id", nid.toString());
		// The status line is always the same fixed string; only the expanded title and body vary.
		publishUpdate(new ExtensionData().visible(true)
				.icon(R.drawable.ic_extension_almemex)
				.status(getResources().getString(R.string.menu_lln))
				.expandedTitle(time)
				.expandedBody(title).clickIntent(i));
	}
}
