package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppCase {

    @Test
    public void startShowsTheServersMenuAndHomeNews() throws Exception {
        Main main = startMain();
        tapMenu(main, "المجالس");
        main = startMain();
        waitForText(main.findViewById(R.id.content_frame), "آخر الأخبار يعلن الميزانية 1");
    }

    @Test
    public void firstStartAsksOnceForPushesAndAFailedMenuGivesTheDefaultOne() throws Exception {
        server.stop();
        Main main = startMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.enable_push_notification), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tapMenu(main, "Media Kit");
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
