package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView that calls OnLoadMoreListener.onLoadMore when its last item is reached;
 * onLoadMoreComplete ends that state, and the end loads again once the list holds other items.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore = false;
    private int loadedCount = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        loadedCount = getCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (onLoadMoreListener != null && !loadingMore && total > 0 && total != loadedCount
                && first + visible >= total) {
            loadingMore = true;
            loadedCount = total;
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
