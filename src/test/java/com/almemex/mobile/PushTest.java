/*
 * Checks how incoming pushes, the app's own web pages and the social links lead to screens. A push
 * is sent as a broadcast to the app's package, and the activity it starts is read from the
 * application. Page tests tap a drawer item and read the HTML or URL loaded into its WebView. They
 * call its WebViewClient directly to see which links the app takes over.
 */
package com.almemex.mobile;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.almemex.mobile.fragment.AlmemexPages;
import com.almemex.mobile.fragment.Webpage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppCase {

    /** Delivers a push as the push service broadcasts it and returns the screen it starts. */
    static Intent push(String title, String u) {
        // Setting the package aims the broadcast at this app. Idling the main looper lets the
        // receiver run before the started activity is read.
        Intent push = new Intent("com.almemex.mobile.NOTIFICATION_RECEIVE").setPackage("com.almemex.mobile")
                .putExtra("title", title).putExtra("u", u);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitForIdle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitForIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushesOpenTheArticleTheTextOrTheMenuItemThroughMain() {
        // A payload with a non-zero id opens Main with that id, while an id of 0 shows the push
        // title as a plain message instead.
        Intent article = push("خبر عاجل", "{\"id\":1005}");
        assertEquals(Main.class.getName(), article.getComponent().getClassName());
        assertEquals("1005", article.getStringExtra("id"));
        Intent text = push("رسالة للقراء", "{\"id\":0}");
        assertEquals(NotificationMessage.class.getName(), text.getComponent().getClassName());
        assertEquals("رسالة للقراء", text.getStringExtra("com.almemex.mobile.EXTRA_MSG_TEXT"));
        // A payload with a type and a link passes them on as the pw_type and pw_link extras.
        Intent item = push("اقتصاد", "{\"type\":\"category\",\"link\":\"LLB\",\"title\":\"اقتصاد\"}");
        assertEquals("LLB", item.getStringExtra("pw_link"));
        assertEquals("category", item.getStringExtra("pw_type"));
        // A payload that is not valid JSON still opens Main, with no link extra and with the raw
        // event carrying the title.
        Intent app = push("خبر", "{id: [");
        assertEquals(Main.class.getName(), app.getComponent().getClassName());
        assertFalse(app.hasExtra("pw_link"));
        assertTrue(app.getStringExtra("PUSH_RECEIVE_EVENT").contains("خبر"));
    }

    @Test
    public void appPagesLoadFromTheAssetsAndTheirLinksOpenTheirScreens() throws Exception {
        Main main = startMain();
        // Each pair holds a drawer title and a fragment its page HTML must contain. The loop
        // leaves the last one, the search page, on screen for the link checks below.
        for (String[] page : new String[][]{{"عن الخبر", "عن الصحيفة"}, {"اتصل بنا", "tel:17000000"}, {"محرك البحث", "name=\"word\""}}) {
            tapMenu(main, page[0]);
            WebView web = (WebView) shown(main).getView().findViewById(R.id.wview);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(page[1]));
        }
        WebView web = (WebView) shown(main).getView().findViewById(R.id.wview);
        // Returning true means the app handled the tel link itself by starting a dial intent. An
        // article address opens with its id, and a mailto link becomes a view intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:17000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://dailypaper.example/news/1001.html");
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:desk@dailypaper.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        tapMenu(main, "خارطة الصحيفة");
        web = (WebView) shown(main).getView().findViewById(R.id.wview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.google.com/maps/place/"));
        // The map page loads a maps address and returns false for maps links, so they stay inside
        // the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.google.com/maps/place/x"));
    }

    @Test
    public void eachSocialButtonOpensItsAddress() throws Exception {
        Main main = startMain();
        tapMenu(main, "الشبكات الاجتماعية");
        AlmemexPages pages = (AlmemexPages) shown(main);
        Set<String> opened = new HashSet<>();
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8};
        for (int button : buttons) {
            pages.getView().findViewById(button).performClick();
            Uri address = shadowOf(main).getNextStartedActivity().getData();
            assertTrue(address.toString(), address.getScheme().startsWith("http"));
            opened.add(address.toString());
        }
        // Eight buttons must give eight distinct web addresses, since a repeated address would
        // shrink the set.
        assertEquals(8, opened.size());
    }
}
