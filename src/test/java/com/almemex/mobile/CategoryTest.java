/*
 * Robolectric tests that drive the NewsCategory screen against the local news server that the
 * inherited server field and Services.apiURL point at. Each test builds the screen from a category
 * code with open, finds its ListView with list, and polls its contents with row, which looks up a
 * NewsRow by id in the adapter. The tests act on the screen through touch events, scrolling, menu
 * items, the date picker and a connectivity shadow with no network, then wait for rows, view
 * visibilities or the API's archive state to change. Two tests stop the server and start a fresh
 * one from stubs/server, pointing Services.apiURL at it, so later loads in the same test reach the
 * new instance.
 */
package com.almemex.mobile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.utils.TaskHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppCase {

    /**
     * The code is passed as both the "cid" and the "title" extra, and setup() takes the activity
     * through its lifecycle up to resume before get() returns it.
     */
    static NewsCategory open(String cid) {
        return Robolectric.buildActivity(NewsCategory.class, new Intent().putExtra("cid", cid).putExtra("title", cid)).setup().get();
    }

    static ListView list(NewsCategory screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /**
     * Skips items that are not NewsRow and returns null when the adapter is still missing or holds
     * no row with that id, so waitFor conditions can call it while a load is under way.
     */
    static NewsRow row(ListView list, int id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsRow && ((NewsRow) item).id == id) return (NewsRow) item;
        }
        return null;
    }

    @Test
    public void categoryOpensFromExtraAndPullToRefreshReloadsIt() throws Exception {
        NewsCategory screen = open("LLN");
        final ListView list = list(screen);
        waitFor(() -> row(list, 1001) != null);
        assertEquals(4, (int) row(list, 1001).comments);
        // Adds a comment to article 1001, raising its count from the 4 just checked; the wait
        // after the pull only passes if the refresh reads the count again and shows 5.
        commentOn(1001);
        pull(screen.findViewById(R.id.pull_refresh));
        waitFor(() -> row(list, 1001).comments == 5);
    }

    /** A finger pulled down the list from its top. */
    static void pull(View pull) {
        // All three events share down time t, so the view sees one gesture: down at y=10, a move
        // 50 ms later to y=400 (a 390-pixel drag down at x=100), and the finger lifted there after
        // 60 ms.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void latestNewsPagesFurtherAtTheEndOfTheListAndRefreshesFromItsFirstPage() throws Exception {
        NewsCategory screen = open("LST");
        final ListView list = list(screen);
        // The first page holds 1057 but not 1062, so 1062 appearing after the list is moved to its
        // last row shows that reaching the end fetched another page.
        waitFor(() -> row(list, 1057) != null);
        assertTrue(row(list, 1062) == null);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> row(list, 1062) != null);
        // With the server stopped, the next page request at the end of the list fails and the
        // loading message is shown instead.
        server.stop();
        list.setSelection(list.getCount() - 1);
        waitFor(() -> screen.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        server = new newsapi.NewsServer(new java.io.File("stubs/server")).start();
        com.almemex.mobile.server.Services.apiURL = server.apiUrl();
        // Goes to the top and then to the end again so the end is reached anew, and the page that
        // failed is asked for again from the restarted server.
        list.setSelection(0);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> row(list, 1067) != null);

        // A second category also pages, from 1001 to 1006, and the refresh menu item must bring
        // the list back to its first page, so 1006 is gone while 1001 stays.
        NewsCategory online = open("LLN");
        final ListView pages = list(online);
        waitFor(() -> row(pages, 1001) != null);
        pages.setSelection(pages.getCount() - 1);
        waitFor(() -> row(pages, 1006) != null);
        shadowOf(online).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> row(pages, 1006) == null && row(pages, 1001) != null);
    }

    @Test
    public void twoListsLoadingTogetherAreEachKeptForOffline() throws Exception {
        // Both category requests are started before waiting on either, so the two loads run at the
        // same time.
        final TaskHandler online = new TaskHandler(), business = new TaskHandler();
        MyApp.getAPI().getCategory("LLN", true, online);
        MyApp.getAPI().getCategory("LLB", true, business);
        waitFor(() -> online.success && business.success);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here getActiveNetworkInfo returns null, so the screen opened next can only show
        // what the earlier load kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        final ListView cached = list(open("LLN"));
        waitFor(() -> row(cached, 1001) != null);
    }

    @Test
    public void backToTodayFromAnArchiveIssueShowsTodaysFirstPage() throws Exception {
        // Signs in first because, as the subscription test below shows, an archive issue is
        // refused without a signed-in user.
        final TaskHandler login = new TaskHandler();
        MyApp.getAPI().login("ali", "secret1", login);
        waitFor(() -> login.success);
        final NewsCategory screen = open("LLN");
        waitFor(() -> row(list(screen), 1001) != null);
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        // Waits for the refresh to end so the date picked next starts its own load instead of
        // overlapping the refresh.
        waitFor(() -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        pickDate(screen, 2026, 0, 15);
        waitFor(() -> MyApp.getAPI().isArchiveIssue() && screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menu_back, 0);
        waitFor(() -> !MyApp.getAPI().isArchiveIssue() && screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // After going back to today only the first page is shown: 1001 is there and 1006, which
        // comes on a later page, is not.
        assertTrue(row(list(screen), 1001) != null && row(list(screen), 1006) == null);
    }

    @Test
    public void estAndTopHaveTheirOwnSections() throws Exception {
        final NewsCategory est = open("EST");
        // This section lists entries that are not NewsRow items, so the test waits on visible text
        // instead of on row ids.
        waitForText(est.findViewById(R.id.list), "برج الثور: خبر سار");
        assertTrue(texts(list(est)).containsAll(java.util.Arrays.asList("استجلاء", "أدب", "قصيدة المساء")));
        final NewsCategory top = open("TOP");
        waitForText(list(top), "الأكثر تعليقا");
        assertTrue(texts(list(top)).contains("الأكثر قراءة"));
        // getCount() - 5 selects the fifth item counted from the end of the TOP list.
        assertEquals("أخبار أونلاين يدعم الجامعة 1", title(list(top).getAdapter().getItem(list(top).getAdapter().getCount() - 5)));
    }

    @Test
    public void offlineTheCachedListShowsWithTheConnectionMessage() throws Exception {
        final ListView online = list(open("LLB"));
        waitFor(() -> row(online, 1013) != null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears toasts shown so far, so the latest toast checked below can only come from opening
        // the cached list.
        ShadowToast.reset();
        final ListView cached = list(open("LLB"));
        waitFor(() -> row(cached, 1013) != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // This category was never loaded in this test, so offline it has nothing to show and
        // displays the connection error message instead.
        NewsCategory uncached = open("LOC");
        waitFor(() -> uncached.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        assertEquals(uncached.getString(R.string.connection_error), ((TextView) uncached.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void archiveIssueNeedsASubscriptionAndBackToTodayReturns() throws Exception {
        final NewsCategory screen = open("LOC");
        waitFor(() -> row(list(screen), 1025) != null);
        // a refresh once the menu is up, so the load's end sets up the calendar
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // Picked while signed out, so the server refuses the issue and the subscription panel
        // appears with a message that contains the chosen date.
        pickDate(screen, 2026, 0, 15);
        waitFor(() -> screen.findViewById(R.id.plusMessage).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.txtServerMessage)).getText().toString().contains("1-15-2026"));
        // The action button of the subscription panel must start InAppView; Robolectric records
        // the started intent instead of launching the activity.
        screen.findViewById(R.id.btnAction).performClick();
        assertEquals(InAppView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Closing the panel must bring back today's list, shown by row 1025.
        screen.findViewById(R.id.btnClose).performClick();
        waitFor(() -> screen.findViewById(R.id.plusMessage).getVisibility() == View.GONE && row(list(screen), 1025) != null);

        final TaskHandler login = new TaskHandler();
        MyApp.getAPI().login("ali", "secret1", login);
        waitFor(() -> login.success);
        // Signed in now, the same date loads the archive issue and the action bar subtitle shows
        // its issue number and date.
        pickDate(screen, 2026, 0, 15);
        waitFor(() -> "العدد 5012 - 1/15/2026".equals(String.valueOf(screen.getActionBar().getSubtitle())));
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_back).isVisible());
        menu.performIdentifierAction(R.id.menu_back, 0);
        waitFor(() -> !MyApp.getAPI().isArchiveIssue() && !menu.findItem(R.id.menu_back).isVisible());
    }

    /**
     * The month is zero-based, as DatePicker expects. The cast requires that the calendar menu
     * item left a DatePickerDialog as the latest dialog.
     */
    static void pickDate(NewsCategory screen, int year, int month, int day) {
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.menu_cal, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
