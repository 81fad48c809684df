/*
 * Stand-in for com.jaltato.customview.RefreshLoadMoreLayout (not served here): a pull down at the
 * top of its list calls onRefresh, and with auto load-more the list's end calls onLoadMore.
 */
package com.jaltato.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class RefreshLoadMoreLayout extends FrameLayout {
    private Config config;
    private boolean canLoadMore = false, refreshing = false, loadingMore = false;
    private float downY;

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Config config) {
        this.config = config;
        if (getChildAt(0) instanceof AbsListView) {
            ((AbsListView) getChildAt(0)).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    int fixed = 0;
                    if (view instanceof ListView) {
                        fixed = ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
                    }
                    if (RefreshLoadMoreLayout.this.config.autoLoadMore && canLoadMore && !loadingMore && !refreshing
                            && total > fixed && first + visible >= total) {
                        loadingMore = true;
                        RefreshLoadMoreLayout.this.config.callBack.onLoadMore();
                    }
                }
            });
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View list = getChildAt(0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && config != null && !refreshing
                && event.getY() - downY > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && (list == null || !list.canScrollVertically(-1))) {
            refreshing = true;
            config.callBack.onRefresh();
            return true;
        }
        return false;
    }

    public static class Config {
        final CallBack callBack;
        boolean autoLoadMore = false;

        public Config(CallBack callBack) {
            this.callBack = callBack;
        }

        public Config autoLoadMore() {
            autoLoadMore = true;
            return this;
        }
    }

    public interface CallBack {
        void onRefresh();

        void onLoadMore();
    }
}
