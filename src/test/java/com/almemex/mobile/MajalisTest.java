/*
 * Exercises the majalis screens of the main activity against the stub server. It covers the
 * day-tabbed list with its text filter and pull-to-refresh, and the details screen with the
 * actions its rows start. It also covers the map's markers, rebuilding the activity while details
 * are shown, and retrying after a failed load. The static helpers open the list, read the titles
 * of its majlis rows and click one by title. Each test builds its own Main and checks the latest
 * started activity, dialog, toast or shown fragment.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.MajalisDetails;
import com.almemex.mobile.fragment.MajalisMap;
import com.almemex.mobile.model.Majalis;
import com.almemex.mobile.server.Services;
import com.lanko.scopebar.ScopeBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import newsapi.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MajalisTest extends AppCase {

    /**
     * Opens the list from the drawer and returns only once its adapter holds at least one majlis
     * row, so callers can read titles straight away.
     */
    static ListView majalis(Main main) throws Exception {
        tapMenu(main, "المجالس");
        final ListView list = (ListView) shown(main).getView().findViewById(R.id.listFiles);
        waitFor(() -> !majlisTitles(list).isEmpty());
        return list;
    }

    /**
     * Collects majlis titles in adapter order and skips every other item type; while the adapter
     * is still null it gives an empty list.
     */
    static List<String> majlisTitles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Majalis.MajlisItem) out.add(((Majalis.MajlisItem) item).title);
        }
        return out;
    }

    /**
     * Clicks the first row whose title matches exactly. A title missing from the current adapter,
     * for instance one hidden by the day tab or the filter, fails the test with the title as its
     * message.
     */
    static void tapMajlis(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Majalis.MajlisItem && ((Majalis.MajlisItem) item).title.equals(title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void dayTabsFilterRefreshAndTheLatestPhotos() throws Exception {
        Main main = startMain();
        ListView list = majalis(main);
        String[] byDay = {"مجلس الحاج علي", "مجلس آل سلمان", "مجلس الشيخ أحمد", "مجلس العالي", "مجلس بن رجب", "مجلس الأنصاري", "مجلس المرزوق", "مجلس الحداد"};
        // Calendar numbers Sunday as 1, so today runs from 0 on Sunday to 6 on Saturday. On a
        // Monday it is 1, the first title must be byDay[1] and tab child 6 is selected. The eighth
        // title belongs to no weekday and shows up under tab child 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(byDay[today], majlisTitles(list).get(0));
        ScopeBar tabs = (ScopeBar) shown(main).getView().findViewById(R.id.scope_bar);
        // Tabs run in the opposite order to the day index: Sunday selects child 7 and Saturday
        // selects child 1.
        assertTrue(tabs.getChildAt(7 - today).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals("[مجلس الحداد, مجلس البصري]", majlisTitles(list).toString());

        // The two-letter filter yields 15 titles although the chosen tab holds two, so the filter
        // searches beyond that tab. A single letter brings back the tab's own two titles.
        EditText filter = (EditText) shown(main).getView().findViewById(R.id.filter);
        filter.setText("ال");
        assertEquals(15, majlisTitles(list).size());
        filter.setText("الح");
        assertEquals("[مجلس الحاج علي, مجلس العصفور, مجلس الحداد]", majlisTitles(list).toString());
        filter.setText("ا");
        assertEquals("[مجلس الحداد, مجلس البصري]", majlisTitles(list).toString());

        // The drag runs from y 5 to y 300 within 50 ms, a pull at the top of the list. The check
        // passes only once a new adapter object replaces the one captured here.
        Object before = list.getAdapter();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        final ListView same = list;
        waitFor(() -> same.getAdapter() != before);

        shown(main).getView().findViewById(R.id.slider_header).performClick();
        assertEquals("RMJ", shown(main).getArguments().getString("page"));
    }

    @Test
    public void detailsDialShowPhotosUploadSubscribeShareAndMap() throws Exception {
        Main main = startMain();
        ListView list = majalis(main);
        ((EditText) shown(main).getView().findViewById(R.id.filter)).setText("بن رجب");
        tapMajlis(list, "مجلس بن رجب");
        MajalisDetails details = (MajalisDetails) shown(main);
        ListView rows = (ListView) details.getView().findViewById(R.id.listFiles);
        List<String> shown = texts(rows);
        // The address parts keep their exact spaces, a trailing one on the first and a leading one
        // on the second, because containsAll compares whole strings.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("مجلس بن رجب", "الدراز ", " مجمع 5", "الخميس - ليلة الجمعة", "17000004", "39000004", "شاهد الصور", "ارسل صور للمجلس", "الإشتراك في التنبيهات")));
        // Row positions are looked up by text. The phone row starts an intent whose data is a tel:
        // address built from the number.
        rows.performItemClick(null, shown.indexOf("17000004"), 0);
        assertEquals("tel:17000004", shadowOf(main).getNextStartedActivity().getDataString());
        rows.performItemClick(null, shown.indexOf("ارسل صور للمجلس"), 0);
        assertEquals(InAppView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        rows.performItemClick(null, shown.indexOf("الإشتراك في التنبيهات"), 0);
        // The subscription needs the dialog's positive button. The toast then appears, and the
        // user settings hold a tag built from the majlis id 304.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "تم اضافتك لخدمة تنبيهات صور المجلس".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApp.getUserSettings().getTimelineNews().contains("tid304"));

        shadowOf(main).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The last row's view is built straight from the adapter and clicked directly, since the
        // map link reacts to a view click rather than to a list item click.
        View map = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        map.performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=26.14,50.54", shadowOf(main).getNextStartedActivity().getDataString());
        rows.performItemClick(null, shown.indexOf("شاهد الصور"), 0);
        assertEquals("304", shown(main).getArguments().getString("id"));
        // Two back presses leave the photos screen and then the details, returning to the list,
        // which must show majlis titles again.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> !majlisTitles((ListView) shown(main).getView().findViewById(R.id.listFiles)).isEmpty());
    }

    @Test
    public void theDayListsComeBackWhenTheScreenIsRebuilt() throws Exception {
        // The controller is kept so the activity can be recreated later. The wait needs more than
        // one drawer entry, meaning the menu has loaded, before the list is opened.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.drawer)).getAdapter().getCount() > 1);
        ListView list = majalis(controller.get());
        ((EditText) shown(controller.get()).getView().findViewById(R.id.filter)).setText("بن رجب");
        tapMajlis(list, "مجلس بن رجب");
        // Recreating the activity while details are shown rebuilds it, and back must then return
        // to a list that reloads its day rows.
        controller.recreate();
        controller.get().onBackPressed();
        waitFor(() -> !majlisTitles((ListView) shown(controller.get()).getView().findViewById(R.id.listFiles)).isEmpty());
    }

    @Test
    public void mapShowsAMarkerForEachPlacedMajlisThatOpensItsDetails() throws Exception {
        Main main = startMain();
        majalis(main);
        shadowOf(main).clickMenuItem(R.id.menu_show_map);
        MajalisMap map = (MajalisMap) shown(main);
        // Markers are the children of the map view's first child. The test waits for ten of them,
        // and the second one opens the details titled مجلس آل سلمان.
        final ViewGroup markers = (ViewGroup) ((ViewGroup) map.getView().findViewById(R.id.mapView)).getChildAt(0);
        waitFor(() -> markers.getChildCount() == 10);
        markers.getChildAt(1).performClick();
        assertEquals("مجلس آل سلمان", shown(main).getArguments().getString("title"));
    }

    @Test
    public void addMajlisOpensItsFormAndAFailedLoadRetries() throws Exception {
        Main main = startMain();
        // Stopping the server after start lets the drawer load but makes the list's request fail,
        // and that shows the loading message.
        server.stop();
        tapMenu(main, "المجالس");
        final View screen = shown(main).getView();
        waitFor(() -> screen.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.filter)).setText("مج");
        ((ScopeBar) screen.findViewById(R.id.scope_bar)).getChildAt(0).performClick();
        // A fresh server can listen on another address, so the services' API URL is pointed at it
        // before the loading message is tapped to retry.
        server = new NewsServer(new File("stubs/server")).start();
        Services.apiURL = server.apiUrl();
        screen.findViewById(R.id.loadingMessage).performClick();
        waitFor(() -> !majlisTitles((ListView) screen.findViewById(R.id.listFiles)).isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_add_majalis);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.news-portal.example/form/majalis", form.getStringExtra("url"));
    }
}
