/*
 * Builds a row of TextView tabs inside a horizontal scroll view, one per title from a ViewPager's
 * adapter, and keeps their highlight in step with the pager. setViewPager fills the strip and
 * makes each tab call setCurrentItem. It also registers a pager listener that calls select on page
 * changes and forwards all three callbacks to the listener from setOnPageChangeListener, which is
 * read at callback time. Call setDistributeEvenly before setViewPager, because it is read only
 * while the tabs are made.
 */
package android.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A strip of tabs over a ViewPager: one tab per page title, a tap selects that page, and the
 * selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private boolean distributeEvenly = false;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to the scroll view's width when the tabs are narrower, which the
        // weighted tabs need in order to spread out.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears the tabs from an earlier call so a repeated call does not append to them.
        strip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 24, 24, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            // With even distribution each tab gets width 0 and weight 1, so four tabs each take a
            // quarter of the strip. Otherwise each tab is as wide as its text.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            strip.addView(tab, params);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Highlights the pager's current page now, because the listener above reacts only to later
        // changes.
        select(pager.getCurrentItem());
    }

    /**
     * Marks the tab at position as selected and white, and every other tab unselected in the
     * second color. A position outside the strip leaves every tab unselected.
     */
    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.parseColor("#9FB3C8"));
        }
    }
}
