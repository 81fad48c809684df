/*
 * Shows one news article in a WebView inside a scrolling layout, together with a banner ad, an
 * optional header image, an inline comment list and an options menu of reader actions. onCreate
 * reads the article id and flags from the intent extras, configures the WebView, sets or clears
 * session cookies, then either loads a given URL or calls showContent. showContent fetches the
 * article through MyApp.getAPI().getArt, stores it in the shared art field and calls itself again
 * to build and load the HTML. The WebView client's onPageFinished then fills the comments and
 * hides the loading layer, while shouldOverrideUrlLoading routes tapped links to sharing,
 * subscription, tag lists, other articles, the image gallery or an outside viewer. Most menu
 * actions check art for null first and show a wait toast while it is still loading.
 */
package com.almemex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.LoadMoreListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almemex.mobile.adapter.CommentAdapter;
import com.almemex.mobile.model.Comments;
import com.almemex.mobile.model.HeaderItem;
import com.almemex.mobile.model.Like;
import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.model.NewsContent;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Activity that owns the article state for one screen; most methods read the art field, so they
 * depend on showContent having stored a result first.
 */
public class NewsView extends Activity {

    /**
     * Rebuilt from scratch on every showComments call, so it only ever holds the most recently
     * received comment list.
     */
    public SeparatedListAdapter adapter;
    /**
     * Inserted as the first child of clay in onCreate and destroyed in onDestroy.
     */
    public PublisherAdView mBannerAd;
    private WebView web;
    /**
     * Null until getArt succeeds; it is set back to null to force a fresh fetch after the
     * subscription screen returns or when an internal link is followed in URL mode.
     */
    private NewsContent art = null;
    /**
     * Taken from the "hl" extra; showContent wraps each literal occurrence of it in the built HTML
     * in a red span.
     */
    private String hl = null;
    /**
     * Article id as a string; it is also the key in the stored timeline set and part of the ad
     * request path "news/" + nid.
     */
    private String nid;
    /**
     * Set only when a "url" extra is present; onCreate then loads this address directly instead of
     * calling showContent.
     */
    private String urlPage = null;
    /**
     * True in URL mode, where tapped internal article links replace this screen's content instead
     * of opening a new NewsView.
     */
    private boolean loadingUrl = false;
    private ScrollView scroll;
    private LoadMoreListView list;
    private LinearLayout clay;
    /**
     * From the "images" extra; passed on to getArt and, when true, makes showContent call
     * showMainImage.
     */
    private boolean new_style = false;
    private ImageView main_img;
    /**
     * These menu items stay null until onCreateOptionsMenu runs, which may happen after the
     * article has loaded, so showContent checks them before use.
     */
    private MenuItem menu_timeline = null;
    private MenuItem menu_comments = null;
    private MenuItem menu_speak = null;
    private ReadSpeaker speaker = null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.news_view2);

        MyApp.updateAppColor(this);

        // Show the Up button in the action bar.
        showHideBack(true);
        // Read article data
        if (getIntent().getExtras().containsKey("id")) {
            nid = getIntent().getStringExtra("id");
            // The title set here is replaced by an empty title further down in this method.
            setTitle(getIntent().getStringExtra("title"));

            if (getIntent().getExtras().containsKey("hl")) {
                hl = getIntent().getStringExtra("hl");
            }
        }
        // Banner ad
        mBannerAd = new PublisherAdView(this);
        mBannerAd.setAdSizes(AdSize.BANNER);
        mBannerAd.setAdUnitId("/0000000000/YOUR_AD_UNIT");
        // The ad request is built for the path "news/" + nid, so it uses the id read above.
        mBannerAd.loadAd(MyApp.getRequest("news/" + nid));

        // Speaker
        speaker = new ReadSpeaker(this);
        // new_style keeps its default of false when the extra is absent.
        if (getIntent().getExtras().containsKey("images")) {
            new_style = getIntent().getBooleanExtra("images", false);
        }

        // URL
        if (getIntent().getExtras().containsKey("url")) {
            urlPage = getIntent().getStringExtra("url");
            loadingUrl = true;
        }

        // set the title
        setTitle("");
        // scroll view
        scroll = (ScrollView) findViewById(R.id.scrollView1);
        // Starts the scroll view at the top; onPageFinished repeats this once the page has been
        // laid out.
        scroll.fullScroll(ScrollView.FOCUS_UP);
        clay = (LinearLayout) findViewById(R.id.linearLayout1);
        // setup header
        main_img = (ImageView) findViewById(R.id.main_image);
        // Opens the slide view for this article. The handler reads art.content.title, so it relies
        // on the article having loaded; showMainImage hides this button when there is at most one
        // image.
        findViewById(R.id.btn_show_slides).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(NewsView.this, SlideView.class).putExtra("id", nid).putExtra("title", art.content.title));
                    }
                });
        // Add banner ad to view
        clay.addView(mBannerAd, 0);
        list = (LoadMoreListView) findViewById(R.id.lstComments);
        // Each load-more request fetches the comments for nid and hands them to showComments,
        // which replaces the adapter with a new one built from that list, then tells the list the
        // load has finished.
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                MyApp.getAPI().getComments(nid, new TaskHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        showComments((ArrayList<Comments.CommentContent>) obj);
                        list.onLoadMoreComplete();

                    }

                });
            }
        });
        web = (WebView) findViewById(R.id.webview);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        // Text zoom comes from the stored font size: 0 gives 100%, 1 gives 140%, 2 gives 180%, and
        // any other value stays at 100%. The font-size dialog in onOptionsItemSelected uses the
        // same mapping, so the two must be kept in step.
        int scale = 100;
        if (MyApp.getUserSettings().getUserFontSize() == 1) {
            scale = 140;
        } else if (MyApp.getUserSettings().getUserFontSize() == 2) {
            scale = 180;
        }

        settings.setTextZoom(scale);

        settings.setUserAgentString(MyApp.getAppUserAgent());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the page is replaced by a blank one.
                web.loadUrl("about:blank");
            }

            // finish loading
            public void onPageFinished(WebView view, String url) {
                // scroll up
                scroll.fullScroll(ScrollView.FOCUS_UP);
                // comments
                if (art != null && art.content.disable_comments != null && art.content.disable_comments == 0) {
                    if (art.content.comments > 0) {
                        showComments(art.comments);

                        findViewById(R.id.all_comment).setVisibility(
                                View.VISIBLE);
                    } else
                        findViewById(R.id.no_comment).setVisibility(
                                View.VISIBLE);
                }
                // hide loading ind
                hideLoading();
            }

            // A hit-test type above UNKNOWN_TYPE means the navigation started from a tapped
            // element; anything else returns false, which lets the WebView load the URL itself.
            // The checks run in order and the first match wins, so a URL containing both "?share="
            // and ".jpg" is treated as a share, and "tag" matches anywhere in the URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links
                if (view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
                    MyApp.LogInfo("clicking link");
                    // check if share
                    if (url.contains("?share=")) {
                        // Example: "…/a?share=Some%20Title" splits into two parts and the second,
                        // "Some%20Title", is URL-decoded in shareTimeline; only the text after the
                        // first marker is used.
                        String[] url_split = url.split("\\?share\\=");
                        shareTimeline(url_split[1]);
                    }
                    // check for subscribe
                    else if (url.contains("dailypaper.example/?subscribe")) {
                        // Request code 100 is the one onActivityResult checks to refetch the
                        // article.
                        startActivityForResult(new Intent(NewsView.this, InAppView.class)
                                .putExtra("url", "http://www.dailypaper.example/services/plans")
                                .putExtra("title", "الإشتراك في الموقع"), 100);
                    }
                    // check for tag
                    else if (url.contains("tag")) {
                        // The first element of the parsed URL becomes the category filter with a
                        // "TAG=" prefix and the second becomes the screen title.
                        String[] filters = Utils.parseUrl(url);
                        startActivity(new Intent(NewsView.this, NewsCategory.class)
                                .putExtra("cid", "TAG=" + filters[0])
                                .putExtra("title", filters[1]));
                    } // check for internal
                    else if (Utils.getNewsID(url) != 0) {
                        // This local nid hides the field of the same name; the id is parsed from
                        // the URL a second time here.
                        Integer nid = Utils.getNewsID(url);
                        // Outside URL mode a new NewsView opens for the linked article. In URL
                        // mode this screen is reused: the field nid is replaced, art is cleared
                        // and showContent fetches and renders the new article.
                        if (!loadingUrl) {
                            startActivity(new Intent(NewsView.this,
                                    NewsView.class).putExtra("id", nid.toString())
                                    .putExtra("title", "مواضيع ذات صلة"));
                        } else {
                            NewsView.this.nid = nid.toString();
                            art = null;
                            showContent();
                        }
                    }// check if image
                    else if (url.contains(".jpg") || url.contains(".jpeg")
                            || url.contains(".png") || url.contains(".gif")) {
                        // An image link opens the gallery, starting from the tapped image.
                        openGallery(url);
                    }
                    // others
                    else {
                        // Any other tapped link goes to an outside app through a plain ACTION_VIEW
                        // intent.
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                    }


                    // Returning true stops the WebView from navigating to the tapped URL itself.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // cookies
        if (MyApp.getUserSettings().getSessionID() != null) {
            CookieSyncManager.createInstance(web.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String domain = "dailypaper.example";
            cookieManager.setCookie(domain, Utils.buildCookie("gid", "5", domain));
            cookieManager.setCookie(domain, Utils.buildCookie("sid", MyApp.getUserSettings().getSessionID(), domain));
            cookieManager.setCookie(domain, Utils.buildCookie("uid", MyApp.getUserSettings().getUserID(), domain));
            cookieManager.setCookie(domain, Utils.buildCookie("uemail", MyApp.getUserSettings().getUserEmail(), domain));
            cookieManager.setCookie(domain, Utils.buildCookie("pass", Utils.md5(MyApp.getUserSettings().getUserPass()), domain) + "; Secure");
            cookieManager.setCookie(domain, Utils.buildCookie("uname", Utils.URLEncode(MyApp.getUserSettings().getUserName()), domain));
            cookieManager.setCookie(domain, Utils.buildCookie("did", MyApp.getHashedDeviceId(), domain));
            // Pushes the cookies just set to persistent storage through the legacy sync manager
            // created above.
            CookieSyncManager.getInstance().sync();
        } else {
            // Without a session, all WebView cookies are removed: removeAllCookies with no
            // callback on Lollipop and later, removeAllCookie on older versions.
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cookieManager.removeAllCookies(null);
            else
                cookieManager.removeAllCookie();

        }

        // load page
        if (urlPage != null) {
            // In URL mode the loading layer is shown here and hidden by onPageFinished.
            showLoading();
            web.loadUrl(urlPage);
        } else

            showContent();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the subscription screen started from a link uses code 100. The result code is not
        // checked, so any return from it clears art and fetches the article again.
        if (requestCode == 100) {
            // back from the subscription: the article is fetched anew
            art = null;
            showContent();
        }
    }

    private void openGallery(final String current) {
        // evaluateJavascript exists from KitKat on. The script collects the src and title of each
        // "div.img a img" element into an array of pairs and returns it as a JSON string; the
        // callback receives the script's result in JSON-encoded form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


            final String jsimages = "(function() {var images=document.querySelectorAll(\"div.img a img\");var imageUrls=[];[].forEach.call(images, function(el) { imageUrls[imageUrls.length] =  [el.src, el.title];}); return JSON.stringify(imageUrls);})()";
            web.evaluateJavascript(jsimages, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String jsondata) {
                    // The slide view gets the page's image list plus the tapped image's URL as the
                    // starting point; art.content.title requires the article to be loaded.
                    startActivity(new Intent(NewsView.this, SlideView.class)
                            .putExtra("id", nid)
                            .putExtra("jsondata", jsondata)
                            .putExtra("current", current)
                            .putExtra("title", art.content.title));
                }
            });

        } else
            startActivity(new Intent(this, PictureView.class)
                    .putExtra("url", current)
                    .putExtra("title", art.content.title));
    }

    /**
     * Called from showContent only when new_style is set and art.content is present. It shows the
     * header area only when the article has at least one image.
     */
    public void showMainImage() {
        // check image
        if (art.content.images != null && !art.content.images.isEmpty()) {
            findViewById(R.id.article_image).setVisibility(View.VISIBLE);
            // check number of images
            if (art.content.images.size() <= 1) {
                // With a single image the slide button is hidden; with more, its label is the
                // count, for example "3" for three images.
                findViewById(R.id.btn_show_slides).setVisibility(View.GONE);
            } else {

                Button btnSlide = (Button) findViewById(R.id.btn_show_slides);
                btnSlide.setText("" + art.content.images.size());
            }
            // Load image
            ImageLoader imageLoader = new ImageLoader(this, 1000);
            // The placeholder stays visible until the loader sets the first image of the list.
            main_img.setImageResource(R.drawable.loading_pic);
            imageLoader.DisplayImage(art.content.images.get(0).url, main_img);
        }
    }

    /**
     * Get article content.
     */
    public void showContent() {
        // show loading
        showLoading();
        //load data
        if (art == null) {
            MyApp.getAPI().getArt(nid, false, new_style, new TaskHandler() {
                @Override
                public void onSuccess(Object obj) {
                    // read object
                    art = (NewsContent) obj;

                    //call for content
                    showContent();
                    // hide loading
                    hideLoading();
                }

                // The message is connection_error when MyApp reports no connection, otherwise the
                // general loading_error.
                public void onFailure() {
                    int msg = R.string.loading_error;
                    if (!MyApp.isOnline())
                        msg = R.string.connection_error;
                    //show retry error
                    loadingMessage(msg);
                }

            });

        } else {
            // check content
            if (art.content == null) {

                int msg = R.string.loading_error;
                if (!MyApp.isOnline())
                    msg = R.string.connection_error;

                loadingMessage(msg);

            } else {
                // send GA screen name
                MyApp.gaSendScreenName(getBaseContext(), "news/" + art.content.id, art.content.title);

                // build html
                String html = Utils.getHtml("art.html", art.content.body, getBaseContext());
                // highlight
                if (hl != null) {
                    // String.replace is literal and case-sensitive and replaces every occurrence
                    // in the whole built HTML, template included.
                    html = html.replace(hl, "<span style='color:red'>" + hl
                            + "</span>");
                }
                // The CSS class string replaces "%class%" in the template. For example, style
                // "dark" with timeline 2 gives "dark c-timeline"; a null style with timeline 0
                // gives an empty class.
                String style = "";
                if (art.content.style != null) {
                    style = art.content.style;
                }
                // check timeline
                if (art.content.timeline != null && art.content.timeline > 0) {
                    style += " c-timeline";

                    // Only timeline value 1 shows the timeline menu item and, when timelineAlert
                    // returns true for this id, opens the subscribe prompt.
                    if (art.content.timeline == 1) {
                        if (menu_timeline != null) {
                            menu_timeline.setVisible(true);
                        }
                        if (MyApp.getUserSettings().timelineAlert(art.content.id.toString()))
                            sendTimeline();
                    }

                }
                // check comment
                if (art.content.disable_comments != null
                        && art.content.disable_comments == 0) {
                    // The comments menu item is only shown when disable_comments is exactly 0 and
                    // the menu already exists.
                    if (menu_comments != null)
                        menu_comments.setVisible(true);
                }
                // set style
                html = html.replace("%class%", style);
                //lowest image
                if (MyApp.getUserSettings().getImagesQuality() == 0)
                    html = html.replace("mob3_", "main_");
                // load images
                if (new_style)
                    showMainImage();
                //load html
                web.loadDataWithBaseURL("http://www.dailypaper.example", html, "text/html", "UTF-8", null);
            }
        }

    }

    /**
     * Show comments.
     */
    public void showComments(ArrayList<Comments.CommentContent> comments) {
        // Builds a new single-section adapter on each call. The header shows the comment label
        // followed by art.content.comments, the article's total count rather than the size of the
        // list given here, so art must be loaded.
        adapter = new SeparatedListAdapter(this);
        // add header section
        adapter.addSection(
                new HeaderItem(getResources().getString(R.string.comment) + " "
                        + art.content.comments, null), new CommentAdapter(this, comments));
        list.setAdapter(adapter);
        // Inside the scroll view the list does not scroll on its own, so its height is set to fit
        // all its rows.
        setListViewHeightBasedOnChildren(list);

    }

    /**
     * show hide actionbar back
     */
    public void showHideBack(boolean show) {
        // The Up button is only set on Ice Cream Sandwich and later, and only when an action bar
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getActionBar() != null) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces a right-to-left layout on each start, on Jelly Bean MR1 and later, where layout
        // direction is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView()
                    .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // resume webview
    @Override
    public void onResume() {

        super.onResume();

        // Lets the WebView resume its work along with the activity.
        web.onResume();
    }

    // pause webview
    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView's work while the activity is in the background.
        web.onPause();

    }

    // release the speech engine, the ad and the webview
    @Override
    public void onDestroy() {
        // The speech engine, the ad and the WebView are released before the activity itself is
        // torn down.
        speaker.shutdown();
        mBannerAd.destroy();
        web.destroy();
        super.onDestroy();
    }

    private void showLoading() {
        // Clearing the error message first keeps the spinner and the error message from showing at
        // the same time.
        clearLoadingMessage();
        findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {

        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    /**
     * show loading message on loading error.
     */
    public void loadingMessage(int msg) {

        // The message view doubles as a retry button: tapping it calls showContent again.
        findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtMessage)).setText(msg);
        findViewById(R.id.loadingMessage).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // reload article
                        showContent();
                    }
                });
    }

    public void clearLoadingMessage() {
        findViewById(R.id.loadingMessage).setVisibility(View.GONE);

    }

    /**
     * Needs a loaded article; otherwise it only shows a wait toast. The favorite is toggled on the
     * server with the article id and an empty second argument, behind a dialog that cannot be
     * cancelled and is dismissed in onFinish.
     */
    private void addRemoveFav() {

        if (art == null) {
            Toast.makeText(getApplicationContext(), R.string.wait_loading,
                    Toast.LENGTH_LONG).show();
        } else {
            //progress dlg
            final ProgressDialog dlg = new ProgressDialog(this);
            dlg.setMessage(getResources().getString(R.string.fav_saving));
            dlg.setCancelable(false);
            dlg.show();

            MyApp.getAPI().addRemoveFavorite(art.content.id.toString(), "", new TaskHandler() {

                @SuppressLint("ShowToast")
                @Override
                public void onSuccess(Object obj) {
                    MessageResult.MessageData res = (MessageResult.MessageData) obj;
                    // Shows the message text returned by the server.
                    Toast.makeText(NewsView.this, res.message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(NewsView.this, getResources().getString(R.string.fav_error_saving), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    dlg.dismiss();
                }

            });

        }

    }

    // click methods
    public void onClickReply(View view) {
        // The tapped view's tag is the id of the comment being replied to, passed as cid; art must
        // be loaded.
        MyApp.gaSendEvent("UX", "Click", "Comment Reply");
        startActivity(new Intent(NewsView.this, AddComment.class)
                .putExtra("nid", art.content.id.toString()).putExtra("cid",
                        view.getTag().toString()));
    }

    public void onClickAddComment(View view) {
        MyApp.gaSendEvent("UX", "Click", "Add Comment");
        // Passes cid "0", whereas a reply passes the tapped comment's tag.
        startActivity(new Intent(this, AddComment.class)
                .putExtra("nid", art.content.id.toString()).putExtra("cid", "0"));
    }

    public void onClickShowComments(View view) {
        MyApp.gaSendEvent("UX", "Click", "Show Comment");
        startActivity(new Intent(this, ShowComments.class)
                .putExtra("id", art.content.id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true; unknown items go to the superclass.
        switch (item.getItemId()) {
            // Back button
            case android.R.id.home:
                finish();

                return true;
            // add comment
            case R.id.menu_addcomment:
                // The analytics event is sent even when the article has not loaded yet.
                MyApp.gaSendEvent("UX", "Click", "Add Comment");
                if (art != null) {
                    startActivity(new Intent(NewsView.this, AddComment.class)
                            .putExtra("nid", art.content.id.toString()).putExtra("cid",
                                    "0"));
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();
                    return true;
                }

                // font size
            case R.id.menu_fontsize:
                // The tapped index is saved as the font size and mapped to the same zoom values as
                // in onCreate: 0 to 100%, 1 to 140%, 2 to 180%.
                final String fsizes[] = getResources().getStringArray(
                        R.array.fsizes);
                // dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.menu_fontsize)
                        .setItems(fsizes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // save the font size
                                MyApp.getUserSettings().setUserFontSize(which);
                                //set the font
                                int scale = 100;
                                if (which == 1)
                                    scale = 140;
                                else if (which == 2)
                                    scale = 180;

                                web.getSettings().setTextZoom(scale);

                            }
                        });
                builder.show();
                return true;
            case R.id.menu_speaker:
                MyApp.gaSendEvent("UX", "Click", "ReadSpeaker");
                if (art != null) {
                    // Hands the raw article body to the speaker and starts reading at once.
                    speaker.setText(art.content.body, true);
                    speaker.speak();

                } else
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();

                return true;
            case R.id.menu_timeline:
                MyApp.gaSendEvent("UX", "Click", "Share Timeline");
                if (art != null) {
                    // Opens the subscribe or unsubscribe prompt for this article.
                    sendTimeline();

                } else
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();

                return true;
            // show comments
            case R.id.menu_comments:
            // Both items do the same thing: with comments they open the full comment list,
            // otherwise they go straight to adding a first comment.
            case R.id.menu_allcomment:
                MyApp.gaSendEvent("UX", "Click", "Show Comments");
                if (art != null) {
                    if (art.content.comments > 0)
                        startActivity(new Intent(this, ShowComments.class)
                                .putExtra("id", art.content.id));
                    else
                        startActivity(new Intent(NewsView.this, AddComment.class)
                                .putExtra("nid", art.content.id.toString()).putExtra("cid",
                                        "0"));
                } else
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();

                return true;
            // share
            case R.id.menu_item_share:

                if (art != null) {
                    // Shares the title and the article URL on two lines as plain text through the
                    // system chooser.
                    MyApp.gaSendEvent("UX", "Click", "Share");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            art.content.title + "\n" + art.content.url);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources()
                            .getText(R.string.share)));
                } else
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();

                return true;

            case R.id.menu_copy:
                MyApp.gaSendEvent("UX", "Click", "Copy Link");
                if (art != null) {
                    // get clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData
                            .newPlainText("Daily Paper App", art.content.title + "\n"
                                    + art.content.url);
                    // set clip board
                    clipboard.setPrimaryClip(clip);
                    //toast
                    Toast.makeText(getApplicationContext(), R.string.copytext,
                            Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), R.string.wait_loading,
                            Toast.LENGTH_LONG).show();

                return true;
            case R.id.menu_fav:
                MyApp.gaSendEvent("UX", "Click", "Add To Favorite");
                // addRemoveFav does its own check for a loaded article.
                addRemoveFav();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The menu may be created before or after the article loads, so both this method and
     * showContent set item visibility. The timeline icon is the "off" one when nid is already in
     * the stored set and the "on" one otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.read, menu);
        //speaker
        menu_speak = menu.findItem(R.id.menu_speaker);
        //timeline
        menu_timeline = menu.findItem(R.id.menu_timeline);
        Set<String> currentItems = MyApp.getUserSettings().getTimelineNews();
        if (currentItems.contains(nid))
            menu_timeline.setIcon(getResources().getDrawable(R.drawable.ic_timeline_dark_off));
        else
            menu_timeline.setIcon(getResources().getDrawable(R.drawable.ic_timeline_dark_on));
        //comments
        menu_comments = menu.findItem(R.id.menu_comments);
        // The comments item starts hidden and is only shown here when art is loaded, its timeline
        // is non-null and disable_comments is exactly 0.
        menu_comments.setVisible(false);
        if (art != null && art.content.timeline != null) {
            //show timeline menu
            if (art.content.timeline == 1)
                menu_timeline.setVisible(true);
            // check comment
            if (art.content.disable_comments != null && art.content.disable_comments == 0)
                menu_comments.setVisible(true);
        }

        return true;
    }

    /**
     * Takes the URL-encoded title from a share link and shares it with the loaded article's URL,
     * so art must be set.
     */
    public void shareTimeline(String encodedTitle) {
        String title = Utils.URLDecode(encodedTitle);
        //share
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                title + "\n" + art.content.url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources()
                .getText(R.string.share)));

    }

    /**
     * The wording of the prompt depends on whether nid is already in the stored timeline set; only
     * the positive button calls syncTimeline.
     */
    private void sendTimeline() {
        Set<String> currentItems = MyApp.getUserSettings().getTimelineNews();
        String msg = "هل تود الإشتراك في تنبيهات الخبر";
        if (currentItems.contains(nid))
            msg = "هل ترغب في ايقاف تنبيهات الخبر";


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                syncTimeline();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Toggles nid in the stored timeline set on the server. Example: stored {"12","40"} with nid
     * "40" sends ["12"]; with nid "7" it sends ["12","40","7"]. The menu item is disabled during
     * the request so it cannot be toggled twice, which requires onCreateOptionsMenu to have run.
     */
    private void syncTimeline() {
        final ProgressDialog progress = new ProgressDialog(this);
        menu_timeline.setEnabled(false);
        //prepare news id.
        Map<String, Object> tags = new HashMap<String, Object>();
        // Working on a new HashSet leaves the set returned by getTimelineNews untouched until
        // onSuccess stores the new one.
        final Set<String> currentItems = new HashSet<String>(MyApp.getUserSettings().getTimelineNews());
        if (currentItems.contains(nid))
            currentItems.remove(nid);
        else
            currentItems.add(nid);

        // The whole set is sent as an array under "nid", not just the one changed id.
        tags.put("nid", currentItems.toArray());
        //progress
        progress
                .setMessage("جاري الإرسال");
        progress.show();
        //send
        MyApp.getAPI().saveTags(tags, this, new TaskHandler() {

            @Override
            public void onSuccess(Object obj) {
                //save the result
                MyApp.getUserSettings().setTimelineNews(currentItems);
            }

            @Override
            public void onFailure() {
                Toast.makeText(NewsView.this, getResources().getString(R.string.fav_error_saving), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                //icon, from what is stored
                if (MyApp.getUserSettings().getTimelineNews().contains(nid))
                    menu_timeline.setIcon(getResources().getDrawable(R.drawable.ic_timeline_dark_off));
                else
                    menu_timeline.setIcon(getResources().getDrawable(R.drawable.ic_timeline_dark_on));
                menu_timeline.setEnabled(true);
                progress.dismiss();


            }


        });

    }

    /**
     * Adds up the measured height of every row and gives the list that fixed height. measure(0, 0)
     * measures each row with no size limit.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // get listview height
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // list view params
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Negative special heights such as MATCH_PARENT or WRAP_CONTENT count as 0. Example: old
        // height 300 and rows of 120, 150 and 90 give 360 and a grow of 60; with WRAP_CONTENT
        // before, the grow is the full 360.
        int grow = totalHeight - Math.max(params.height, 0);
        params.height = totalHeight;
        listView.requestLayout();
        // a container of fixed height grows by what the list grew; one that wraps its content follows it
        if (clay.getLayoutParams().height >= 0)
            clay.getLayoutParams().height += grow;
    }

    public Drawable writeOnDrawable(int drawableId, String text) {

        // Resources usually decode to immutable bitmaps, and a Canvas needs a mutable one, so a
        // mutable ARGB_8888 copy is made.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(10);

        Canvas canvas = new Canvas(bm);
        // Draws black text at size 10 from the left edge, with its baseline at half the bitmap's
        // height.
        canvas.drawText(text, 0, bm.getHeight() / 2, paint);

        return new BitmapDrawable(bm);

    }

    public void onClickLike(View view) {
        // Delegates to the static like method so other screens can reuse it.
        like(view);
    }

    /**
     * Likes or unlikes the comment whose id is the button's tag; ShowComments' rows use it too.
     */
    public static void like(View view) {

        // Expects a Button whose tag is the comment id and whose parent is a RelativeLayout that
        // contains the prog_like view.
        final String cid = view.getTag().toString();
        final Button btn = (Button) view;

        final RelativeLayout r = (RelativeLayout) view.getParent();
        r.findViewById(R.id.prog_like).setVisibility(View.VISIBLE);
        // The button stays disabled and the progress view visible until onFinish.
        btn.setEnabled(false);

        //send
        MyApp.gaSendEvent("UX", "Click", "Like Comment");
        MyApp.getAPI().sendLike(cid, new TaskHandler() {

            @Override
            public void onSuccess(Object obj) {
                // A null result leaves the button unchanged.
                if (obj != null) {
                    Like.Result res = (Like.Result) obj;
                    // A liked value of 1 shows the "on" icon; any other value shows the "off"
                    // icon.
                    if (res.liked == 1)
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_like_on, 0);
                    else
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_like_off, 0);
                    // The button text becomes the like count returned by the server.
                    btn.setText(res.likes);
                    //did it saved then show success
                    if (res.msg.length() != 0)
                        Utils.toast(res.msg, btn.getContext());
                }
            }

            @Override
            public void onFailure() {
                // Uses the same choice between connection_error and loading_error as showContent,
                // shown as a short toast.
                int msg = R.string.loading_error;
                //check connection
                if (!MyApp.isOnline())
                    msg = R.string.connection_error;
                // show retry to user
                Toast.makeText(btn.getContext(), msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                //hide progress
                r.findViewById(R.id.prog_like).setVisibility(View.GONE);
                // Hides the progress view and enables the button again after the request ends.
                btn.setEnabled(true);
            }
        });

    }

}
