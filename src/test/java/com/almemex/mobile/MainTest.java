/*
 * Runs the main activity against the stub news server through its first start. The drawer menu
 * comes from the server when it answers and from a built-in default when it does not. The push
 * prompt appears only on the first start, and a menu request made offline answers its handler
 * exactly once.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.almemex.mobile.utils.TaskHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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
        // Stopping the server before the first start makes the menu fetch fail, so an item like
        // Media Kit can only come from the default menu.
        server.stop();
        Main main = startMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.enable_push_notification), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tapMenu(main, "Media Kit");
        // Clearing the recorded dialogs means that a null latest dialog after the next start
        // proves that start showed none.
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineTheMenuIsAnsweredOnceWithoutAFetch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so getMenu has to answer without a
        // fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        final int[] answers = new int[1];
        MyApp.getAPI().getMenu(false, new TaskHandler() {
            public void onFinish() {
                answers[0]++;
            }
        });
        // The sleep lets background work finish, and idling the looper runs whatever it posted to
        // the main thread, so a second onFinish would be counted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers[0]);
    }
}
