/*
 * Adds a loading spinner under a pull-to-refresh list as a footer that cannot be selected. The
 * constructor builds one ProgressBar, and hideLoadingMore switches it between GONE and VISIBLE.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PullToRefreshListView with a load-more footer, which hideLoadingMore hides.
 */
public class PullAndLoadListView extends PullToRefreshListView {
    private final ProgressBar loadingMore;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingMore = new ProgressBar(context);
        addFooterView(loadingMore, null, false);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden footer takes no space at the end of the list.
     */
    public void hideLoadingMore(boolean hide) {
        loadingMore.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
