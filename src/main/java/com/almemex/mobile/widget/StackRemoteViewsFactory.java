/*
 * Feeds a widget's collection of news rows: each data-set change calls loadNews to ask the API for
 * widget news, setNews keeps the first rows up to a count, and getCount and getViewAt read that
 * list. Subclasses change the request, the count, the row view and the extra key by overriding
 * loadNews, getViewAt and itemExtra.
 */
package com.almemex.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.CategoryNews;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.utils.TaskHandler;

import java.util.ArrayList;

/**
 * The rows of the news widget's stack: the cached widget news, a title each, whose fill-in intent
 * carries the news id.
 */
public class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final int COUNT = 5;
    protected final Context context;
    protected final ArrayList<NewsRow> news = new ArrayList<>();

    public StackRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        loadNews();
    }

    protected void loadNews() {
        MyApp.getAPI().getWidgetNews(false, COUNT, new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                setNews(result, COUNT);
            }
        });
    }

    protected void setNews(Object result, int count) {
        news.clear();
        // A result that is not CategoryNews, or has no content, leaves the list empty, so the
        // widget shows no rows.
        if (result instanceof CategoryNews && ((CategoryNews) result).content != null) {
            for (NewsRow row : ((CategoryNews) result).content) {
                // Keeps the first count rows in the order received: eight rows with a count of 5
                // keep the first five.
                if (news.size() < count) {
                    news.add(row);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        news.clear();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        rv.setTextViewText(R.id.txt_title, news.get(position).title);
        // Only the extra is set here; the host merges it into the provider's template intent, and
        // itemExtra picks the key that the provider reads.
        rv.setOnClickFillInIntent(R.id.widget_item, new Intent().putExtra(itemExtra(), news.get(position).id.toString()));
        return rv;
    }

    protected String itemExtra() {
        return NewsWidgetProvider.EXTRA_ITEM;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which hasStableIds below reports as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
