/* Stand-in for com.lanko.scopebar.ScopeBar (not served here): a row of tabs, one selected at a time. */
package com.lanko.scopebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScopeBar extends LinearLayout {
    private OnTabChangeListener listener;
    private int current = -1;

    public ScopeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addScope(String title) {
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(4, 16, 4, 16);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentPosition(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        paint();
    }

    /** Selects the tab and tells the listener, when the selection changes. */
    public void setCurrentPosition(int position) {
        if (position == current) {
            return;
        }
        current = position;
        paint();
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == current);
            tab.setBackgroundColor(i == current ? Color.parseColor("#0D3B66") : Color.parseColor("#E0E0E0"));
            tab.setTextColor(i == current ? Color.WHITE : Color.parseColor("#222222"));
        }
    }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }
}
