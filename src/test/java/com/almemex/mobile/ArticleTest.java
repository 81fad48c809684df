/*
 * Robolectric tests that drive the article screen, the comment editor, the comment list and the
 * slide viewer against the news server that AppCase starts before each test. Screens load their
 * data asynchronously, so checks poll with waitFor instead of asserting at once. The helpers read,
 * html and tapLink open an article, return the HTML last given to its WebView and simulate a link
 * tap, while write and comments fill in the comment editor and list what a comment list holds.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.model.Comments;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.TaskHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import newsapi.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppCase {

    /** Opens the article as a list row does and lets its page finish. */
    static NewsView read(String id) throws Exception {
        NewsView article = Robolectric.buildActivity(NewsView.class, new Intent().putExtra("id", id).putExtra("title", "t")).setup().get();
        final WebView web = (WebView) article.findViewById(R.id.webview);
        // The shadow WebView renders nothing, so loading is judged by loadDataWithBaseURL having
        // been called, and onPageFinished is then invoked by hand so the screen's after-load steps
        // run.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.dailypaper.example");
        return article;
    }

    static String html(NewsView article) {
        // Returns the data of the last loadDataWithBaseURL call; read has already waited for it to
        // exist.
        return shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link in the article's page. */
    static boolean tapLink(NewsView article, String url) {
        WebView web = (WebView) article.findViewById(R.id.webview);
        // Sets the hit-test result to an anchor with that url, as a real tap would, before asking
        // the client whether it handles the url; true means the WebView does not load it itself.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void articleLoadsIntoItsPageAndIsFetchedAgainWhenTheServerChangesIt() throws Exception {
        NewsView article = read("1005");
        assertTrue(html(article).contains("نص الخبر عن "));
        assertTrue(html(article).startsWith("<!DOCTYPE html>"));
        assertTrue(html(article).contains("<body class=\"\">"));
        // Article 1001 starts with four comments in its header count; commentOn adds one on the
        // server, and reopening must show five, so the article is fetched anew rather than reused.
        final ListView comments = (ListView) read("1001").findViewById(R.id.lstComments);
        assertTrue(texts(comments).contains("التعليقات 4"));
        commentOn(1001);
        final NewsView again = read("1001");
        waitFor(() -> texts((View) again.findViewById(R.id.lstComments)).contains("التعليقات 5"));
        // The handler marks success only in onFinish, so the wait ends once the API call for 1005
        // has completed, whatever it returned.
        final TaskHandler cached = new TaskHandler() {
            public void onSuccess(Object article) {
            }

            public void onFinish() {
                success = true;
            }
        };
        MyApp.getAPI().getArt("1005", false, false, cached);
        waitFor(() -> cached.success);
    }

    @Test
    public void aLinkInAPageAndTheSubscriptionsReturnShowTheArticleAnew() throws Exception {
        // Opens a page by url and taps article links inside it; each wait looks for a link in the
        // html of the article just tapped, showing that it replaced the page's content.
        NewsView page = Robolectric.buildActivity(NewsView.class, new Intent().putExtra("url", "http://dailypaper.example/services/").putExtra("title", "t")).setup().get();
        tapLink(page, "http://dailypaper.example/news/1004.html");
        waitFor(() -> shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null && html(page).contains("/news/1003.html"));
        tapLink(page, "http://dailypaper.example/news/1006.html");
        waitFor(() -> html(page).contains("/news/1005.html"));

        NewsView article = read("1001");
        commentOn(1001);
        // The subscribe link starts another activity; receiveResult then returns RESULT_OK from
        // it, after which the article must reload with the comment added above.
        tapLink(article, "http://dailypaper.example/?subscribe");
        shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, null);
        final WebView web = (WebView) article.findViewById(R.id.webview);
        waitFor(() -> {
            // Each poll signals page finish again, since the reload gives the WebView new data and
            // the shadow never finishes a page on its own.
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.dailypaper.example");
            return texts((View) article.findViewById(R.id.lstComments)).contains("التعليقات 5");
        });
    }

    @Test
    public void anArticleWithoutPicturesOrACommentSettingShowsWithoutThem() throws Exception {
        // Article 1077 has no pictures; even with the images extra set, the header image and the
        // no-comment view stay gone.
        NewsView article = Robolectric.buildActivity(NewsView.class, new Intent().putExtra("id", "1077").putExtra("title", "t").putExtra("images", true)).setup().get();
        final WebView web = (WebView) article.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.dailypaper.example");
        assertTrue(html(article).contains("نص عمود الرأي بلا صور."));
        assertEquals(View.GONE, article.findViewById(R.id.article_image).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.no_comment).getVisibility());
    }

    @Test
    public void aFailedLoadShowsAMessageThatRetriesOnATap() throws Exception {
        // With the server stopped the request fails and the retry message shows the loading error
        // text; a new server is started and apiURL reset to its address before the tap, so the
        // retry reaches it.
        server.stop();
        NewsView article = Robolectric.buildActivity(NewsView.class, new Intent().putExtra("id", "1005").putExtra("title", "t")).setup().get();
        waitFor(() -> article.findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE);
        assertEquals(article.getString(R.string.loading_error), ((TextView) article.findViewById(R.id.txtMessage)).getText().toString());
        server = new NewsServer(new File("stubs/server")).start();
        Services.apiURL = server.apiUrl();
        article.findViewById(R.id.loadingMessage).performClick();
        final WebView web = (WebView) article.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void fontSizeChangesTheZoomAndIsKept() throws Exception {
        NewsView article = read("1005");
        shadowOf(article).clickMenuItem(R.id.menu_fontsize);
        // Picks the third entry of the font size dialog, which sets a text zoom of 180; a freshly
        // opened article 1006 gets the same zoom, so the choice is stored.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        assertEquals(180, ((WebView) article.findViewById(R.id.webview)).getSettings().getTextZoom());
        assertEquals(180, ((WebView) read("1006").findViewById(R.id.webview)).getSettings().getTextZoom());
    }

    @Test
    public void shareCopyAndFavourites() throws Exception {
        NewsView article = read("1005");
        shadowOf(article).clickMenuItem(R.id.menu_item_share);
        // The share menu starts a chooser, and the shared text sits in the intent it wraps under
        // EXTRA_INTENT, ending with the article's web address.
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://dailypaper.example/news/1005.html"));
        shadowOf(article).clickMenuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/news/1005.html"));

        // Saving without a login shows the saving error; after logging in, the first tap adds the
        // article and the second removes it, each confirmed by its toast.
        shadowOf(article).clickMenuItem(R.id.menu_fav);
        waitFor(() -> article.getString(R.string.fav_error_saving).equals(ShadowToast.getTextOfLatestToast()));
        LoginTest.login("sara", "pass22");
        shadowOf(article).clickMenuItem(R.id.menu_fav);
        waitFor(() -> "تمت الإضافة إلى المواضيع المحفوظة".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(article).clickMenuItem(R.id.menu_fav);
        waitFor(() -> "تمت الإزالة من المواضيع المحفوظة".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readAloudAndTheLiveStoryAlerts() throws Exception {
        NewsView article = read("1001");
        // Opening article 1001 asks at once about its alerts; accepting adds the id to the user's
        // timeline news and switches the menu icon to the dark off drawable.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("هل تود الإشتراك في تنبيهات الخبر", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MyApp.getUserSettings().getTimelineNews().contains("1001"));
        assertEquals(R.drawable.ic_timeline_dark_off, shadowOf(shadowOf(article).getOptionsMenu().findItem(R.id.menu_timeline).getIcon()).getCreatedFromResId());

        shadowOf(article).clickMenuItem(R.id.menu_speaker);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow does not call the init listener, so the test calls it with SUCCESS; the
        // spoken text must be the article text with no markup left.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = shadowOf(tts).getLastSpokenText();
        assertTrue(spoken.startsWith("نص الخبر عن "));
        assertTrue(!spoken.contains("<"));
    }

    @Test
    public void linksInsideTheArticleOpenTheirScreens() throws Exception {
        NewsView article = read("1005");
        assertTrue(tapLink(article, "http://dailypaper.example/news/1004.html"));
        assertEquals("1004", shadowOf(article).getNextStartedActivity().getStringExtra("id"));
        tapLink(article, "http://dailypaper.example/tag/55/الميناء.html");
        // A tag link opens its list with a cid made of TAG= followed by the tag number from the
        // url.
        assertEquals("TAG=55", shadowOf(article).getNextStartedActivity().getStringExtra("cid"));
        String image = server.apiUrl().replace("api/", "files/n2.png");
        tapLink(article, image);
        WebView web = (WebView) article.findViewById(R.id.webview);
        // Tapping an image makes the screen evaluate script; its callback is fed a JSON string
        // holding an array of url and caption pairs, escaped twice because the value is itself
        // JSON-encoded. The tapped image is the second pair, so the slides open at 2/2 with its
        // caption.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"[[\\\"" + image.replace("n2", "n1") + "\\\",\\\"أولى\\\"],[\\\"" + image + "\\\",\\\"ثانية\\\"]]\"");
        Intent slides = shadowOf(article).getNextStartedActivity();
        assertEquals(SlideView.class.getName(), slides.getComponent().getClassName());
        SlideView view = Robolectric.buildActivity(SlideView.class, slides).setup().get();
        assertEquals("2/2 ثانية", view.getActionBar().getSubtitle().toString());
        NewsView withImages = read("1004");
        // The article's own slides button opens the viewer at the first of its three images.
        withImages.findViewById(R.id.btn_show_slides).performClick();
        SlideView articleImages = Robolectric.buildActivity(SlideView.class, shadowOf(withImages).getNextStartedActivity()).setup().get();
        waitFor(() -> articleImages.getActionBar().getSubtitle() != null);
        assertEquals("1/3 صورة 1", articleImages.getActionBar().getSubtitle().toString());
    }

    @Test
    public void commentsLoadInFullAtTheEndOfTheListAndCanBeLikedAndAnswered() throws Exception {
        NewsView article = read("1001");
        final ListView comments = (ListView) article.findViewById(R.id.lstComments);
        // The first comment is present once the page has finished, while a later one appears only
        // after waiting; the wrapping layout must then size to its content.
        assertTrue(texts(comments).contains("حسن"));
        waitFor(() -> texts(comments).contains("زينب"));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, article.findViewById(R.id.linearLayout1).getLayoutParams().height);

        // Builds row 1's view straight from the adapter, then checks that a like raises the count
        // from 2 to 3 and a second tap takes it back to 2.
        View row = comments.getAdapter().getView(1, null, comments);
        TextView like = (TextView) row.findViewById(R.id.com_like);
        assertEquals("2", like.getText().toString());
        like.performClick();
        waitFor(() -> "3".equals(like.getText().toString()));
        like.performClick();
        waitFor(() -> "2".equals(like.getText().toString()));
        row.findViewById(R.id.com_reply).performClick();
        // Reply opens the editor with cid set to the comment's id, here 1; the all-comments button
        // opens ShowComments with the article id as an int.
        Intent reply = shadowOf(article).getNextStartedActivity();
        assertEquals("1", reply.getStringExtra("cid"));
        article.findViewById(R.id.all_comment).performClick();
        Intent all = shadowOf(article).getNextStartedActivity();
        assertEquals(ShowComments.class.getName(), all.getComponent().getClassName());
        assertEquals(1001, all.getIntExtra("id", 0));
    }

    /**
     * Lists only comment items, each as name and text joined by a space, skipping any other rows
     * the adapter holds.
     */
    static java.util.List<String> comments(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Comments.CommentContent) out.add(((Comments.CommentContent) item).name + " " + ((Comments.CommentContent) item).text);
        }
        return out;
    }

    /**
     * Opens the editor for the article with cid 0, types the text and presses send; checks are
     * made on the returned screen.
     */
    static AddComment write(String nid, String text) {
        AddComment screen = Robolectric.buildActivity(AddComment.class, new Intent().putExtra("nid", nid).putExtra("cid", "0")).setup().get();
        ((TextView) screen.findViewById(R.id.txtComment)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.menu_sendcomment);
        return screen;
    }

    @Test
    public void addCommentRefusesEmptyAndLongTextsAndSendsAGoodOne() throws Exception {
        AddComment empty = write("1002", "");
        assertEquals(empty.getString(R.string.com_msg2), ((TextView) empty.findViewById(R.id.txtComment)).getError().toString());
        StringBuilder longText = new StringBuilder();
        while (longText.length() <= 500) longText.append("كلمة ");
        AddComment tooLong = write("1002", longText.toString());
        assertEquals(tooLong.getString(R.string.com_msg3), ((TextView) tooLong.findViewById(R.id.txtComment)).getError().toString());

        AddComment good = write("1002", "تعليق جديد");
        // A successful send finishes the screen and shows the sent toast.
        waitFor(good::isFinishing);
        assertEquals(good.getString(R.string.com_send), ShadowToast.getTextOfLatestToast());
        LoginTest.login("sara", "pass22");
        AddComment named = Robolectric.buildActivity(AddComment.class, new Intent().putExtra("nid", "1002").putExtra("cid", "0")).setup().get();
        // After login the name field still shows the default name; the mask menu switches it to
        // the logged-in user's name, and this comment is sent under it.
        assertEquals("زائر", ((TextView) named.findViewById(R.id.txtUsername)).getText().toString());
        shadowOf(named).clickMenuItem(R.id.menu_mask);
        assertEquals("sara", ((TextView) named.findViewById(R.id.txtUsername)).getText().toString());
        ((TextView) named.findViewById(R.id.txtComment)).setText("باسمي");
        shadowOf(named).clickMenuItem(R.id.menu_sendcomment);
        waitFor(named::isFinishing);

        ShowComments all = Robolectric.buildActivity(ShowComments.class, new Intent().putExtra("id", 1002)).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.listFiles);
        // Article 1002 then lists three comments, the existing one followed by the two just sent,
        // in that order.
        waitFor(() -> list.getAdapter() != null && comments(list).size() == 3);
        assertEquals("[علي متى الموعد؟, زائر تعليق جديد, sara باسمي]", comments(list).toString());
    }
}
