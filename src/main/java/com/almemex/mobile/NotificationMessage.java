/*
 * Displays the push message text passed under EXTRA_MSG_TEXT as one padded, large TextView that
 * fills the screen.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a push that names no article.
 */
public class NotificationMessage extends Activity {
    /**
     * Key under which callers put the message text when they start this activity.
     */
    public static final String EXTRA_MSG_TEXT = "com.almemex.mobile.EXTRA_MSG_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(20);
        text.setText(getIntent().getStringExtra(EXTRA_MSG_TEXT));
        setContentView(text);
    }
}
