/*
 * Starts the main activity with web links, app-scheme links and extras, and checks where each one
 * lands. Some start another activity, read from the shadow's next started activity. Others replace
 * the fragment shown inside Main. The helpers only build a view intent for a URL and fetch the
 * next started activity.
 */
package com.almemex.mobile;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.MajalisDetails;
import com.almemex.mobile.fragment.Supplements;
import com.almemex.mobile.model.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppCase {

    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    static Intent started(Main main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Intent news = started(startMain(link("http://www.dailypaper.example/news/1005.html")));
        assertEquals(NewsView.class.getName(), news.getComponent().getClassName());
        assertEquals("1005", news.getStringExtra("id"));
        // The tag number becomes the cid TAG=55, and the slug's hyphen turns into a space in the
        // title.
        Intent tag = started(startMain(link("http://dailypaper.example/tag/55/اختبر-نفسك.html")));
        assertEquals("TAG=55", tag.getStringExtra("cid"));
        assertEquals("اختبر نفسك", tag.getStringExtra("title"));
        assertEquals(PageView.class.getName(), started(startMain(link("http://dailypaper.example/about/team.html"))).getComponent().getClassName());
        // Supplement and majlis links stay in Main and swap its fragment. The majlis details
        // arrive only after loading, hence the wait, and they carry the id as an int.
        Main sup = startMain(link("http://dailypaper.example/mobile/supplements-SUA.html"));
        assertEquals(Supplements.class, shown(sup).getClass());
        Main majlis = startMain(link("http://dailypaper.example/majalis/305.html"));
        waitFor(() -> shown(majlis) instanceof MajalisDetails);
        assertEquals(305, shown(majlis).getArguments().getInt("id"));
    }

    @Test
    public void appLinksAndCategoryLinksOpenTheirScreens() throws Exception {
        // The almemex scheme mirrors the web links: read opens the article, and the category and
        // supplements paths open those screens. A web category link with a number and a code goes
        // to the same category activity.
        assertEquals("1005", started(startMain(link("almemex://read/1005"))).getStringExtra("id"));
        assertEquals(NewsCategory.class.getName(), started(startMain(link("almemex://category/5/LOC"))).getComponent().getClassName());
        assertEquals(Supplements.class, shown(startMain(link("almemex://supplements/SUA"))).getClass());
        assertEquals(NewsCategory.class.getName(), started(startMain(link("http://dailypaper.example/5/news/category/LOC/1.html"))).getComponent().getClassName());
    }

    @Test
    public void extrasOpenTheirScreens() throws Exception {
        // A cid extra opens that page inside Main, the pw extras of a push open their category,
        // and an id extra starts the article.
        assertEquals("SPT", shown(startMain(new Intent().putExtra("cid", "SPT"))).getArguments().getString("page"));
        Main pushed = startMain(new Intent().putExtra("pw_link", "LLB").putExtra("pw_type", "category").putExtra("pw_title", "اقتصاد"));
        assertEquals("LLB", shown(pushed).getArguments().getString("page"));
        assertEquals("1002", started(startMain(new Intent().putExtra("id", "1002"))).getStringExtra("id"));
    }

    @Test
    public void searchPageShowsTheAppsOwnResultsThatOpenHighlighted() throws Exception {
        Main main = startMain();
        tapMenu(main, "محرك البحث");
        WebView web = (WebView) shown(main).getView().findViewById(R.id.wview);
        // The search word is URL-encoded as the search form would send it. The app takes over this
        // link and shows its own results in a Category screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://dailypaper.example/search?word=" + Uri.encode("المنتخب"));
        Category results = (Category) shown(main);
        final ListView list = (ListView) results.getView().findViewById(R.id.list);
        waitForText(list, String.format(main.getString(R.string.search_total_result), 6));
        // Each of the two pulls must replace the adapter object before the next one starts.
        for (int pull = 0; pull < 2; pull++) {
            Object before = list.getAdapter();
            CategoryTest.pull(results.getView().findViewById(R.id.pull_refresh));
            waitFor(() -> list.getAdapter() != before);
        }
        // Opening the third result passes the search word as hl and the row's own id.
        list.performItemClick(null, 2, 0);
        Intent read = started(main);
        assertEquals("المنتخب", read.getStringExtra("hl"));
        assertEquals(String.valueOf(((SearchResult.Rows) list.getAdapter().getItem(2)).id), read.getStringExtra("id"));
    }
}
