/*
 * Watches touches for a downward drag that starts while the list is at its top. ACTION_DOWN
 * records where the finger started and rearms the trigger. The first ACTION_MOVE that qualifies
 * calls onRefresh. Every event is still passed to ListView, so its own scrolling keeps running.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ListView whose pull down at the top calls OnRefreshListener.onRefresh, once a pull.
 */
public class PullToRefreshListView extends ListView {
    private OnRefreshListener onRefreshListener;
    /**
     * Set once onRefresh fires, so one gesture triggers it at most once. It is cleared on the next
     * ACTION_DOWN.
     */
    private boolean pulled = false;
    private float downY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) is false when the list cannot move further up, that is,
                // when its first row is at the top. The drag must exceed three touch slops: with a
                // slop of 8 px, a finger moving 25 px down fires and 24 px does not.
                if (!pulled && onRefreshListener != null && !canScrollVertically(-1)
                        && event.getY() - downY > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    pulled = true;
                    onRefreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
