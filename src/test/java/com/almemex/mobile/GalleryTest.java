/*
 * Robolectric tests for photo galleries and the helpers they use: the drawer's gallery list and
 * its row buttons, NewsCategory opened on "GAL=" set codes, ImageLoader's scaling and view reuse,
 * and TimeAgo's relative times. gallery builds the category screen for a gallery code, and row
 * builds an adapter row directly through getView so its children and click handlers can be checked
 * without scrolling the list. Stopping and restarting the server and switching off connectivity
 * bring up each load-error message in turn.
 */
package com.almemex.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.TimeAgo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import newsapi.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppCase {

    static NewsCategory gallery(String cid) {
        return Robolectric.buildActivity(NewsCategory.class, new Intent().putExtra("cid", cid).putExtra("title", "صور")).setup().get();
    }

    /**
     * With a null convertView the adapter inflates a new row on each call, so every call returns a
     * separate View.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void drawerGalleryListsAllGalleriesWhoseRowsOpenSlidesCommentsAndShare() throws Exception {
        Main main = startMain();
        tapMenu(main, "صور الخبر");
        final ListView list = (ListView) shown(main).getView().findViewById(R.id.list);
        waitFor(() -> texts(list).contains("صور مجلس الحي"));
        // Takes adapter position 1, which holds the gallery checked below.
        View first = row(list, 1);
        assertEquals("صور افتتاح المعرض", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("تصوير: أحمد", ((TextView) first.findViewById(R.id.photoby)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.time)).getText().toString().startsWith("منذ "));
        // The count "4" matches the four slides that the slide screen reports below as "1/4".
        assertEquals("4", ((TextView) first.findViewById(R.id.button1)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.button2)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img3).getVisibility());

        first.performClick();
        // Robolectric only records the intent, so the test builds SlideView from it.
        Intent slides = shadowOf(main).getNextStartedActivity();
        SlideView view = Robolectric.buildActivity(SlideView.class, slides).setup().get();
        waitFor(() -> view.getActionBar().getSubtitle() != null);
        assertEquals("1/4 المدخل", view.getActionBar().getSubtitle().toString());
        ((ViewPager) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(2);
        assertEquals("3/4 الجمهور", view.getActionBar().getSubtitle().toString());

        first.findViewById(R.id.button2).performClick();
        // The row's second button starts an activity for gallery 501, passing the id as an int
        // extra.
        assertEquals(501, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
        first.findViewById(R.id.button3).performClick();
        // The share button starts a chooser, and the intent to share sits in its EXTRA_INTENT
        // extra; its text is the title, a newline and the gallery link.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("صور افتتاح المعرض\nhttp://dailypaper.example/gallery/501.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSetShowsItsGalleriesAndFailedLoadsShowTheirMessages() throws Exception {
        // Set 10 must list only its own galleries, so a gallery from the full list is absent.
        final ListView set = (ListView) gallery("GAL=10").findViewById(R.id.list);
        waitFor(() -> texts(set).contains("صور المهرجان"));
        assertTrue(!texts(set).contains("صور مجلس الحي"));
        final NewsCategory empty = gallery("GAL=99");
        waitFor(() -> empty.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.no_photos), ((TextView) empty.findViewById(R.id.txtMessage)).getText().toString());
        Main main = startMain();
        // The server is stopped after Main is up and before the gallery list is requested, so only
        // that request fails and shows the loading error.
        server.stop();
        tapMenu(main, "صور الخبر");
        final View all = shown(main).getView();
        waitFor(() -> all.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.loading_error), ((TextView) all.findViewById(R.id.txtMessage)).getText().toString());
        server = new NewsServer(new File("stubs/server")).start();
        Services.apiURL = server.apiUrl();
        // Tapping the error message retries the load; once the list arrives the message is hidden
        // again.
        all.findViewById(R.id.loadingMessage).performClick();
        waitFor(() -> texts(all.findViewById(R.id.list)).contains("صور مجلس الحي"));
        assertEquals(View.GONE, all.findViewById(R.id.loadingMessage).getVisibility());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Set 20 was never loaded, so with no network it shows the connection error instead of
        // cached galleries.
        final NewsCategory offline = gallery("GAL=20");
        waitFor(() -> offline.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.connection_error), ((TextView) offline.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void imagesLoadScaledDownAndAReusedViewShowsItsOwnPicture() throws Exception {
        // Picture files are served next to the API, so the API address with "api/" replaced by
        // "files/" gives their base URL.
        String files = server.apiUrl().replace("api/", "files/");
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        // Both requests target the same view, so only the later one may decide what the view
        // shows.
        loader.DisplayImage(files + "n1.png", view);
        loader.DisplayImage(files + "n3.png", view);
        waitFor(() -> view.getDrawable() != null);
        // The pause lets the first, superseded load finish too, so the size check then shows that
        // it did not replace the later request's picture.
        Thread.sleep(300);
        waitFor(() -> true);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(640, shown.getHeight());
        // With the server stopped, the picture shown next must come from a local copy, and this
        // loader, built with 1000, shows it 1280 pixels wide.
        server.stop();
        final ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(RuntimeEnvironment.getApplication(), 1000).DisplayImage(files + "n1.png", again);
        waitFor(() -> again.getDrawable() != null);
        assertEquals(1280, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void timesReadAsArabicTimeAgoOrAsTheServersText() {
        Context c = RuntimeEnvironment.getApplication();
        // Times are Unix seconds, so the current time is milliseconds divided by 1000.
        int now = (int) (System.currentTimeMillis() / 1000);
        // Ten seconds ago reads as a single word, while 300 seconds give 5 minutes. The extra 5
        // seconds in the hour and day cases are dropped, so 3 h 5 s gives 3 hours.
        assertEquals("الآن", TimeAgo.getTimeAgo(now - 10, c));
        assertEquals("منذ 5 دقيقة", TimeAgo.getTimeAgo(now - 300, c));
        assertEquals("منذ 3 ساعة", TimeAgo.getTimeAgo(now - 3 * 3600 - 5, c));
        assertEquals("منذ 6 يوم", TimeAgo.getTimeAgo(now - 6 * 86400 - 5, c));
        // A timestamp this far back is shown as a year-month-day date instead of a relative time.
        assertEquals("2026-01-01", TimeAgo.getTimeAgo(1767268800, c));
        NewsRow row = new NewsRow();
        row.time = "قبل ساعتين";
        row.timestamp = now - 7200;
        // By default the row's relative time is worked out from timestamp: 7200 s before now gives
        // 2 hours, and the row's time text is ignored.
        assertEquals("منذ 2 ساعة", row.getTimeAgo(c));
        // commit() writes the preference at once, so the next call reads format "1" and returns
        // the server's own time text.
        android.preference.PreferenceManager.getDefaultSharedPreferences(c).edit().putString("timeformat", "1").commit();
        assertEquals("قبل ساعتين", row.getTimeAgo(c));
    }
}
