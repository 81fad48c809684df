package com.almemex.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;

/**
 * The cells of the grid widget: the ten news that GridWidgetProvider cached, each with its title
 * and picture, whose fill-in intent carries the news id.
 */
public class GridRemoteViewsFactory extends StackRemoteViewsFactory {
    private static final int COUNT = 10;

    public GridRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected void loadNews() {
        MyApp.getAPI().getWidgetNews(false, COUNT, "mob", new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                setNews(result, COUNT);
            }
        });
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = super.getViewAt(position);
        rv.setImageViewResource(R.id.img_news, R.drawable.online_pic);
        if (news.get(position).image != null) {
            try {
                rv.setImageViewBitmap(R.id.img_news, Utils.getURLBitmap(news.get(position).image));
            } catch (Exception e) {
                // the placeholder stays
            }
        }
        return rv;
    }

    @Override
    protected String itemExtra() {
        return GridWidgetProvider.EXTRA_ITEM;
    }
}
