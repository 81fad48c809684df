/*
 * Shows one news page, picked by a page code, as a list with one shared header holding a banner
 * ad, a native main-page ad, an image slider of main news, a scrolling video strip and an optional
 * issue cover. onCreate builds the ads and the header and reads the arguments, and onCreateView
 * attaches the header and starts loading. The load happens there for standalone pages, or on first
 * visibility for tab pages. loadCategory asks MyApp.getAPI() for the page and, by the code's
 * shape, builds a search, home, EST, TOP or paged category adapter. Paged lists grow through
 * load-more, take a native ad as an extra row, and trigger the popup ads on LST. Every finished
 * load refreshes the action bar's colours, issue subtitle and archive menu items.
 */
package com.almemex.mobile.fragment;

import android.BaseLazyFragment;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almemex.mobile.InAppView;
import com.almemex.mobile.Main;
import com.almemex.mobile.MyApp;
import com.almemex.mobile.NewsView;
import com.almemex.mobile.R;
import com.almemex.mobile.adapter.EstAdapter;
import com.almemex.mobile.adapter.LitAdapter;
import com.almemex.mobile.adapter.NewsAdapter;
import com.almemex.mobile.adapter.ResultAdapter;
import com.almemex.mobile.adapter.SupAdapter;
import com.almemex.mobile.model.AppMenu;
import com.almemex.mobile.model.CategoryNews;
import com.almemex.mobile.model.EstNews;
import com.almemex.mobile.model.HeaderItem;
import com.almemex.mobile.model.HomeNews;
import com.almemex.mobile.model.IssueInfo;
import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.model.SearchResult;
import com.almemex.mobile.model.Sup;
import com.almemex.mobile.model.TopNews;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.jaltato.customview.RefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * State is shared between lifecycle methods and asynchronous API and ad callbacks. The header
 * views are built once in onCreate and reused each time the list view is rebuilt.
 */
public class Category extends BaseLazyFragment {
    public static final String ARG_PAGE = "page";
    public static final String ARG_TITLE = "title";
    public static final String ARG_TABS = "tabs";
    /**
     * page drives every request and layout choice: "SRH=" codes search, "EST" and "TOP" get fixed
     * layouts, codes longer than 4 characters without '=' are read as home, and everything else is
     * a paged category. pageid is the analytics screen name set in onStart and cleared in onStop.
     */
    private String page = "", pageid;
    private String title = "";
    /**
     * When true, the first load waits for onFirstUserVisible, and the action-bar title and screen
     * tracking are skipped.
     */
    private boolean tabspage = false;
    private Activity activity;
    private Context context;
    /**
     * Holds the options menu only when it was inflated; it is null on pages where hideMenu is
     * true, which makes updateActionBar skip the menu wiring.
     */
    private Menu viewmenu = null;
    private SeparatedListAdapter adapter;
    /**
     * Page index sent with each category request. Zero means a first page and a full list rebuild,
     * while a larger value means load-more appends. After each category response it takes
     * data.nextpage, and refresh, a picked date and back-today reset it to zero.
     */
    private Integer mNextPage = 0;
    private View rootView;
    private RefreshLoadMoreLayout mPullRefresh;
    /**
     * newsRows backs newsAdp and is the list that load-more appends to and the native ad is
     * inserted into. mainNews feeds the image slider and videos feeds the video strip; each keeps
     * its previous value when a response lacks it.
     */
    private ArrayList<NewsRow> newsRows, mainNews, videos;
    private NewsAdapter newsAdp;
    private ListView mList;
    private SliderLayout mSlider;
    private ImageLoader mImageLoader;
    /**
     * mTopViews is the vertical container that becomes the list header; mVideoSlider is the
     * inflated strip whose HorizontalScrollView setupVideoSlider fills.
     */
    private LinearLayout mTopViews = null, mVideoSlider;
    private LinearLayout mIssueCover = null;
    /**
     * Shown when the main template ad arrives and hidden by its close button, its action button or
     * a failed load.
     */
    private RelativeLayout mMainPageAd = null;
    /**
     * Seed the date picker's selection: today at creation, the last picked date after a choice,
     * and today again after back-today. mMonth is zero-based like Calendar.
     */
    private int mDay, mMonth, mYear;

    /**
     * Codes containing "GAL=" open a Gallery with the rest as its id, so "GAL=15" gives a Gallery
     * with id "15". Any other code gives a Category with no tabs flag, so tabspage stays false.
     */
    public static Fragment newInstance(String page, String title) {
        Fragment fragment;
        if (page.contains("GAL=")) {
            String id = page.replace("GAL=", "");
            fragment = new Gallery();
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("title", title);
            fragment.setArguments(args);
        } else {
            fragment = new Category();
            Bundle args = new Bundle();
            args.putString(ARG_PAGE, page);
            args.putString(ARG_TITLE, title);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The tab variant always builds a Category, even for a "GAL=" code, and stores the tabs flag
     * that delays loading until the tab is first shown.
     */
    public static Fragment newInstance(String page, String title, boolean tabs) {
        Fragment fragment;
        fragment = new Category();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_TABS, tabs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        activity = getActivity();
        activity.invalidateOptionsMenu();
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mImageLoader = new ImageLoader(getContext());
        mTopViews = new LinearLayout(getContext());
        mTopViews.setOrientation(LinearLayout.VERTICAL);
        // The banner stays hidden unless an ad loads, so a failed request leaves no empty strip in
        // the header.
        mBannerAd = new PublisherAdView(getActivity());
        mBannerAd.setAdSizes(AdSize.BANNER);
        mBannerAd.setAdUnitId("/YOUR_NETWORK_CODE/APP_TOB_BANNER");
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mBannerAd.setVisibility(View.VISIBLE);
            }
        });
        // The interstitial shows itself the moment it loads, and requestPopupAd is the only place
        // it is asked to load.
        mInterstitialAd = new PublisherInterstitialAd(activity);
        mInterstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/APP_POPUP");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        // The news template ad becomes a NewsRow with style "ad" inside the paged category list.
        // It is fetched by requestNewsAd after each first-page category load.
        mAdLoader = new AdLoader.Builder(activity, "/YOUR_NETWORK_CODE/APP_INSIDE_NEWS").forCustomTemplateAd("YOUR_NEWS_TEMPLATE_ID", new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                // insert the ad as the third row of the news list
                if (newsRows == null || newsRows.size() <= 3) {
                    return;
                }
                NewsRow adRow = new NewsRow();
                // The row id comes from the ad object's hash code, with timestamp and comments set
                // to zero. Keeping the ad object on the row lets the list click handler spot it
                // through isAd and forward the click.
                adRow.id = ad.hashCode();
                adRow.style = "ad";
                adRow.image = ad.getImage("Image").getUri().toString();
                adRow.title = ad.getText("Title").toString();
                adRow._short = ad.getText("Description").toString();
                adRow.ad = ad;
                adRow.timestamp = 0;
                adRow.comments = 0;
                newsRows.add(2, adRow);
                // newsAdp wraps this same newsRows list, so notifying it is enough to redraw with
                // the new row.
                newsAdp.notifyDataSetChanged();

            }
        }, new NativeCustomTemplateAd.OnCustomClickListener() {
            @Override
            public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                // Opens the ad's ClickURL text asset in an outside viewer and logs the ad click to
                // analytics.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getText("ClickURL").toString()));
                startActivity(intent);
                MyApp.gaSendEvent("UX", "Ad", "With News Ad");
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // The main-page template ad fills the mainpage_ad block in the header. Only requestPopupAd
        // fetches it, and it has the same template callbacks but a different template id from the
        // news ad.
        mMainAdLoader = new AdLoader.Builder(activity, "/YOUR_NETWORK_CODE/APP_INSIDE_NEWS").forCustomTemplateAd("YOUR_MAIN_TEMPLATE_ID", new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(final NativeCustomTemplateAd ad) {
                // Without the header container or the ad block there is nowhere to put the ad, so
                // it is dropped.
                if (mTopViews == null || mMainPageAd == null) {
                    return;
                }
                mMainPageAd.setVisibility(View.VISIBLE);
                TextView title = (TextView) mMainPageAd.findViewById(R.id.adTitle);
                title.setText(ad.getText("title").toString());
                TextView text = (TextView) mMainPageAd.findViewById(R.id.adText);
                text.setText(ad.getText("text").toString());
                Button btn = (Button) mMainPageAd.findViewById(R.id.adButton);
                btn.setText(ad.getText("button_title").toString());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMainPageAd.setVisibility(View.GONE);
                        // Hides the block first, then reports a click on the "main" asset, which
                        // sends the ad to the onCustomClick handler below.
                        ad.performClick("main");
                    }
                });
                View btnclose = mMainPageAd.findViewById(R.id.btnClose);
                btnclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMainPageAd.setVisibility(View.GONE);
                    }
                });
                // The impression is recorded only after the title, text and button have been
                // filled in.
                ad.recordImpression();
            }
        }, new NativeCustomTemplateAd.OnCustomClickListener() {
            @Override
            public void onCustomClick(final NativeCustomTemplateAd ad, String assetName) {
                MyApp.gaSendEvent("UX", "Click", "Main Ad");
                // If either internal-view asset is missing, the click_url asset opens outside the
                // app. Otherwise a menu item built from the ad's title, param and type is handed
                // to the host's openView, which needs the host activity to be Main.
                if (ad.getText("internalview_param") == null || ad.getText("internalview_type") == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getText("click_url").toString()));
                    startActivity(intent);
                } else {
                    String param = ad.getText("internalview_param").toString();
                    String type = ad.getText("internalview_type").toString();
                    Main act = (Main) getActivity();
                    AppMenu.MenuItem item = new AppMenu.MenuItem();
                    item.title = ad.getText("title").toString();
                    item.link = param;
                    item.type = type;
                    act.openView(item);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mMainPageAd.setVisibility(View.GONE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();


        // Added one after another, these fix the header's order. Each inflate uses mTopViews for
        // layout params without attaching, so the explicit addView is the single attach.
        mTopViews.addView(mBannerAd);
        mMainPageAd = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mainpage_ad, mTopViews, false);
        mTopViews.addView(mMainPageAd);
        mSlider = new SliderLayout(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.width = AbsListView.LayoutParams.MATCH_PARENT;
        // 200 dp is turned into pixels for the current screen: at density 2.0 the slider is 400 px
        // tall. It stays hidden until setupNewsSlider has slides to show.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        mSlider.setLayoutParams(params);
        mSlider.setVisibility(View.GONE);
        mSlider.startAutoCycle(1000, 3000, true);
        mSlider.getPagerIndicator().setDefaultIndicatorColor(Color.parseColor("#3C3C3C"), Color.parseColor("#AFAFAF"));
        mTopViews.addView(mSlider);
        // The issue cover is inflated but not attached here; onCreateView adds it only for
        // home-style codes.
        mIssueCover = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.issue_cover, mTopViews, false);
        mVideoSlider = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.video_slider, mTopViews, false);
        mTopViews.addView(mVideoSlider);

        // Arguments are read here, after the ad objects are built. The banner, onCreateView and
        // the loaders read page only after this point.
        if (!getArguments().isEmpty()) {
            if (getArguments().containsKey(ARG_PAGE)) {
                page = getArguments().getString(ARG_PAGE);
                title = getArguments().getString(ARG_TITLE);
            }
            if (getArguments().containsKey(ARG_TABS)) {
                tabspage = getArguments().getBoolean(ARG_TABS);
            }
        }
        // The banner request is built before "HOM" is swapped, so the home banner targets
        // "category/HOM" while later ad requests use the swapped code.
        mBannerAd.loadAd(MyApp.getRequest("category/" + page));
        if (page.equalsIgnoreCase("HOM")) {
            // The code from settings then decides the branch in loadCategory by its length and
            // whether it contains '='.
            page = MyApp.getUserSettings().getMainCats();
            title = getResources().getString(R.string.menu_home);
        }
        // Standalone pages set the action-bar title and clear the subtitle; tab pages leave the
        // bar as it is.
        if (getActivity().getActionBar() != null && !tabspage) {
            getActivity().getActionBar().setTitle(title);
            getActivity().getActionBar().setSubtitle("");
        }
    }

    private PublisherAdView mBannerAd;
    private PublisherInterstitialAd mInterstitialAd;
    private AdLoader mAdLoader, mMainAdLoader;

    /**
     * Fetches the main-page template ad and the interstitial with the same targeting. It is called
     * only from the first-page branch for the LST code.
     */
    private void requestPopupAd() {
        mMainAdLoader.loadAd(MyApp.getRequest("category/" + page));
        mInterstitialAd.loadAd(MyApp.getRequest("category/" + page));
    }

    /**
     * Called after each first-page category list is built; the loaded ad is placed into newsRows
     * by the loader's callback.
     */
    private void requestNewsAd() {
        mAdLoader.loadAd(MyApp.getRequest("category/" + page));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_category, container, false);
        mPullRefresh = (RefreshLoadMoreLayout) rootView.findViewById(R.id.pull_refresh);
        mList = (ListView) rootView.findViewById(R.id.list);
        // The issue cover joins the header only for codes longer than 3 characters when homeStyle
        // is 0, and it stays hidden until setIssueCover gets data. "LST" is exactly 3 characters,
        // so it never gets one.
        if (page.length() > 3 && MyApp.getUserSettings().homeStyle() == 0) {
            mIssueCover.setVisibility(View.GONE);
            mTopViews.addView(mIssueCover);
        }
        // All top views share one list header: banner, main-page ad, news slider, video slider and
        // the optional issue cover, in that order.
        // a view rebuilt from the back stack takes the header from the list it had before
        if (mTopViews.getParent() != null)
            ((ViewGroup) mTopViews.getParent()).removeViewInLayout(mTopViews);
        // The header is added before any adapter is set, which older ListView versions require for
        // headers.
        mList.addHeaderView(mTopViews);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition counts the header rows, so each click resolves to the adapter
                // item itself and is dispatched by its type. News rows open NewsView, or forward
                // the click to the ad's "Image" asset for ad rows. Search rows also pass the query
                // as "hl", and supplements replace the content with a Pdf page.
                if (adapterView.getItemAtPosition(position) instanceof NewsRow) {
                    NewsRow item = (NewsRow) adapterView.getItemAtPosition(position);
                    if (item.isAd()) {
                        item.ad.performClick("Image");
                        MyApp.gaSendEvent("UX", "Ad", "With News Ad");
                    } else
                        startActivity(new Intent(getActivity(), NewsView.class).putExtra("id", item.id.toString()).putExtra("title", getActivity().getTitle().toString()));
                } else if (adapterView.getItemAtPosition(position) instanceof SearchResult.Rows) {
                    SearchResult.Rows item = (SearchResult.Rows) adapterView.getItemAtPosition(position);
                    startActivity(new Intent(getActivity(), NewsView.class).putExtra("id", item.id.toString()).putExtra("title", getActivity().getTitle().toString()).putExtra("hl", item.query));
                } else if (adapterView.getItemAtPosition(position) instanceof Sup.Supplement) {
                    Sup.Supplement item = (Sup.Supplement) adapterView.getItemAtPosition(position);
                    openPage(Pdf.newInstance(item.ncid, item.name));
                }
            }
        });
        // Pull-to-refresh resets to page zero and reloads with the cache bypass flag. Load-more
        // keeps mNextPage to fetch the next page. Neither shows the full loading overlay.
        mPullRefresh.init(new RefreshLoadMoreLayout.Config(new RefreshLoadMoreLayout.CallBack() {
            @Override
            public void onRefresh() {
                MyApp.gaSendEvent("UX", "Pull", "Refresh");
                mNextPage = 0;
                loadCategory(true, false);
            }

            @Override
            public void onLoadMore() {
                loadCategory(false, false);
            }
        }).autoLoadMore());
        // Load-more starts on for LST only; each later first-page category response resets it from
        // data.digital.
        mPullRefresh.setCanLoadMore(page.equalsIgnoreCase("LST"));
        // Standalone pages load straight away without forcing a reload; tab pages wait for
        // onFirstUserVisible.
        if (!tabspage)
            loadCategory(false);


        return rootView;
    }

    public void tabClicked() {
        MyApp.LogInfo("page: " + page);
    }

    @Override
    public void onFirstUserVisible() {
        if (tabspage)
            loadCategory(false);
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!tabspage) {
            if (page.length() > 4)
                pageid = "Home Screen";
            else
                pageid = page + " Screen";
            MyApp.gaSendScreenName(context, pageid, title);
        }
    }

    public boolean hideMenu() {
        return Utils.isDigital(page);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!tabspage)
            MyApp.gaSendClearScreen(pageid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the video strip's timer would keep running and hold the fragment
        videoHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the host's content frame without adding to the back stack, so Back does not return
     * to this page.
     */
    public void openPage(Fragment frag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // a refresh reloads the first page
                mNextPage = 0;
                loadCategory(true);
                return true;
            case R.id.menu_cal:
                return true;
            case R.id.menu_back:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (hideMenu()) {
            viewmenu = null;
            updateActionBar();
        } else {
            inflater.inflate(R.menu.main, menu);
            viewmenu = menu;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            loadCategory(true);
        }
    }

    /**
     * Shown when the API answers with a server message instead of content. The action button opens
     * the in-app plans page with request code 100 and gets a different label when a session id
     * exists. The close button switches to today's issue, reloads and hides the message.
     */
    public void plusMessage(MessageResult.MessageData m) {
        clearLoadingMessage();
        rootView.findViewById(R.id.plusMessage).setVisibility(View.VISIBLE);
        TextView title = (TextView) rootView.findViewById(R.id.txtServerMessage);
        title.setText(m.message);
        Button action = (Button) rootView.findViewById(R.id.btnAction);
        Button close = (Button) rootView.findViewById(R.id.btnClose);
        if (MyApp.getUserSettings().getSessionID() != null)
            action.setText("الإشتراك الآن");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), InAppView.class).putExtra("url", "http://www.newsportal.example/services/plans").putExtra("title", "الإشتراك في الموقع"), 100);
            }
        });
        close.setText("عودة لعدد اليوم");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.getAPI().goTodayIssue();
                loadCategory(true);
                clearPlusMessage();
            }
        });
    }

    public void clearPlusMessage() {
        rootView.findViewById(R.id.plusMessage).setVisibility(View.GONE);
    }

    /**
     * Clears both message panels first so the overlay never sits on top of an old error or server
     * message.
     */
    public void showLoading() {
        clearLoadingMessage();
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    /**
     * msg is a string resource id. Tapping the message retries with a forced reload and the
     * overlay.
     */
    public void loadingMessage(int msg) {
        rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
        TextView message = (TextView) rootView.findViewById(R.id.txtMessage);
        message.setText(msg);
        rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategory(true, true);
            }
        });
    }

    /**
     * Also hides the server-message panel, so showLoading and plusMessage both start from a clean
     * screen.
     */
    public void clearLoadingMessage() {
        clearPlusMessage();
        rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
    }

    /**
     * Both values are resource ids passed to ContextCompat. An archive issue on a page that is not
     * digital swaps in the archive drawable and colour. The status bar is coloured only on
     * Lollipop and later, where setStatusBarColor exists.
     */
    public void updateAppColor() {
        int abColor = MyApp.getUserSettings().getMainActionBarColor(),
                sbColor = MyApp.getUserSettings().getStatusActionBarColor();
        if (MyApp.getAPI().isArchiveIssue() && !Utils.isDigital(page)) {
            abColor = R.drawable.actionbar_archive_background;
            sbColor = R.color.actionbar_archive_bg_dark;
        }
        if (activity.getActionBar() != null)
            activity.getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(activity, abColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, sbColor));
    }

    /**
     * Runs after every load finishes and when a page without a menu builds its options. The
     * subtitle fills the issue string with the issue number and date text, and is empty when there
     * is no issue or the page hides its menu. The back-to-today item is visible only while an
     * archive issue is selected.
     */
    public void updateActionBar() {
        if (activity != null) {
            updateAppColor();
            if (activity.getActionBar() != null) {
                String subtitle = "";
                if (MyApp.getAPI().getIssue().issue != null && !hideMenu()) {
                    String issue = activity.getResources().getString(R.string.issue);
                    subtitle = String.format(issue, MyApp.getAPI().getIssue().issue, MyApp.getAPI().getIssue().dateS);
                }
                activity.getActionBar().setSubtitle(subtitle);
            }
            if (viewmenu != null) {

                if (!MyApp.getAPI().isArchiveIssue()) {
                    if (viewmenu.findItem(R.id.menu_back) != null)
                        viewmenu.findItem(R.id.menu_back).setVisible(false);
                } else {
                    if (viewmenu.findItem(R.id.menu_back) != null)
                        viewmenu.findItem(R.id.menu_back).setVisible(true);
                }
                if (viewmenu.findItem(R.id.menu_cal) != null)
                    viewmenu.findItem(R.id.menu_cal).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            MyApp.gaSendEvent("UX", "Click", "Calendar");
                            mNextPage = 0;
                            // Picking a date resets paging and sends setIssueDate a one-based
                            // month, so a picked month index of 2 goes out as 3. The page reloads
                            // only if the issue's date string actually changed.
                            DatePickerDialog dlgDate = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int y, int m,
                                                      int d) {
                                    mYear = y;
                                    mMonth = m;
                                    mDay = d;
                                    Calendar c = Calendar.getInstance();
                                    c.set(y, m, d);
                                    String dd = MyApp.getAPI().getIssue().date;
                                    MyApp.getAPI().setIssueDate(c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
                                    if (!MyApp.getAPI().getIssue().date.equalsIgnoreCase(dd)) {
                                        loadCategory(true);
                                    }
                                }
                            }, mYear, mMonth, mDay);
                            dlgDate.setTitle(R.string.menu_arc);
                            dlgDate.show();
                            // Returning false lets the event go on to onOptionsItemSelected, which
                            // consumes it.
                            return false;
                        }
                    });
                if (viewmenu.findItem(R.id.menu_back) != null)
                    viewmenu.findItem(R.id.menu_back).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            MyApp.gaSendEvent("UX", "Click", "Back Today");
                            final Calendar c = Calendar.getInstance();
                            mYear = c.get(Calendar.YEAR);
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);
                            MyApp.getAPI().goTodayIssue();
                            // today's issue loads from its first page
                            mNextPage = 0;
                            loadCategory(true);
                            return false;
                        }
                    });
            }
        }
    }

    /**
     * The one-argument form always shows the full loading overlay.
     */
    private void loadCategory(boolean reload) {
        loadCategory(reload, true);
    }

    /**
     * Search results become a single section headed by the formatted total count. ResultAdapter
     * gets the word so result clicks can pass it on as "hl".
     */
    private void search(final String word) {
        showLoading();
        MyApp.getAPI().search(word, new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                SearchResult data = (SearchResult) result;
                adapter = new SeparatedListAdapter(getContext());
                String txt = String.format(getResources().getString(R.string.search_total_result), data.count);
                adapter.addSection(new HeaderItem(txt, null), new ResultAdapter(getContext(), data.content, word));
                mList.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                hideLoading();
                mPullRefresh.stopRefresh();
            }
        });
    }

    /**
     * Fills and shows the cover with the issue text and cover image, using a fresh ImageLoader on
     * the saved context.
     */
    private void setIssueCover(IssueInfo info) {
        mIssueCover.setVisibility(View.VISIBLE);
        TextView issue = (TextView) mIssueCover.findViewById(R.id.title_cell);
        issue.setText(info.issue_info);
        ImageLoader imageLoader = new ImageLoader(context);
        ImageView imView = (ImageView) mIssueCover.findViewById(R.id.pic_cell);
        imageLoader.DisplayImage(info.cover_image, imView);
    }

    /**
     * Old slides are always removed first; with no main news, the slider keeps its previous
     * visibility and shows nothing new.
     */
    private void setupNewsSlider() {
        mSlider.removeAllSliders();
        if (mainNews != null && mainNews.size() > 0) {
            mSlider.setVisibility(View.VISIBLE);
            // slides are added in reverse order of the main news
            NewsRow[] mNews = new NewsRow[mainNews.size()];
            // Swaps from both ends toward the middle. With 3 items the loop runs twice: the first
            // pass puts item 2 first and item 0 last, and the second writes item 1 onto itself.
            for (int i = 0; i < (mNews.length + 1) / 2; i++) {
                NewsRow temp = mainNews.get(i);
                int p = mNews.length - i - 1;
                mNews[i] = mainNews.get(p);
                mNews[mNews.length - i - 1] = temp;
            }
            for (final NewsRow row : mNews) {
                TextSliderView slide = new TextSliderView(context);
                slide.description(row.title);
                slide.comments(row.comments.toString());
                slide.category(row.cat_title);
                slide.info(row.getTimeAgo(activity));
                // A slide is marked live when the row's timeline field equals "1"; rows without an
                // image get the default drawable.
                slide.isLive(row.timeline.equals("1"));
                if (row.image == null)
                    slide.image(R.drawable.def_image);
                else
                    slide.image(row.getImage());
                slide.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                slide.getBundle().putString("id", row.id.toString());
                slide.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        startActivity(new Intent(activity, NewsView.class).putExtra("id", slider.getBundle().getString("id")).putExtra("title", activity.getTitle().toString()));
                    }
                });

                mSlider.addSlider(slide);
            }
            // A single slide would cycle onto itself, so cycling stops and the page indicator is
            // hidden.
            if (mainNews.size() == 1) {
                mSlider.stopAutoCycle();
                mSlider.getPagerIndicator().setVisibility(View.GONE);
            }
        }
    }

    /**
     * videoSliderPage is the index of the leftmost visible video and counts down as the strip
     * auto-scrolls. videoHandler is shared so a new setup and onDestroy can cancel pending steps.
     */
    private int videoSliderPage = 0;
    private final Handler videoHandler = new Handler();

    /**
     * Each video item is half the screen wide. The strip starts scrolled to the last two items,
     * then moves one item left every 3 s with a 2 s animation, jumping back to the end after index
     * 0. With 5 videos it shows 3, 2, 1, 0, then 3 again. Touching the strip stops the timer until
     * the next setup.
     */
    private void setupVideoSlider() {
        if (context == null) {
            return;
        }
       final LinearLayout videoContainer = new LinearLayout(context);
        videoContainer.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView mSlider = (HorizontalScrollView) mVideoSlider.findViewById(R.id.slider);
        mSlider.removeAllViews();
        ImageLoader imageLoader = new ImageLoader(context);
        boolean timerStart = false;
        if (videos != null && videos.size() > 0) {
            mVideoSlider.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            int count = 0;
            for (NewsRow row : videos) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.video_item, videoContainer, false);
                final String id = row.id.toString();
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(activity, NewsView.class).putExtra("id", id).putExtra("title", activity.getTitle().toString()));
                    }
                });
                item.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The title overlay shows while the item is pressed and hides on up,
                        // release or cancel. Returning false lets the click listener still fire.
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_BUTTON_RELEASE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            view.findViewById(R.id.titleView).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                params.height = AbsListView.LayoutParams.MATCH_PARENT;
                // Half the screen width in dp is converted back to pixels: 1080 px at density 3.0
                // gives 360 dp, so items are 180 dp, or 540 px.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth / 2, activity.getResources().getDisplayMetrics());
                item.setLayoutParams(params);
                TextView comView = (TextView) item.findViewById(R.id.row_comments);
                TextView infoView = (TextView) item.findViewById(R.id.row_info);
                TextView titleView = (TextView) item.findViewById(R.id.row_title);
                ImageView imView = (ImageView) item.findViewById(R.id.img);
                imView.setImageResource(R.drawable.online_pic);

                titleView.setText(row.title);
                comView.setText(String.valueOf(row.comments));
                comView.setCompoundDrawablePadding(10);
                comView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_comments, 0);
                infoView.setText(row.getTimeAgo(context));
                infoView.setCompoundDrawablePadding(10);
                infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_time, 0);
                String imgUrl = row.image;
                if (imgUrl != null) {
                    // Image quality setting 0 swaps "mob_" for "cat_" in the image URL.
                    if (MyApp.getUserSettings().getImagesQuality() == 0)
                        imgUrl = imgUrl.replace("mob_", "cat_");
                    imageLoader.DisplayImage(imgUrl, imView);
                }
                // The tag records the item's position in the strip.
                item.setTag(count);
                videoContainer.addView(item);
                count++;

            }
            mSlider.addView(videoContainer);
            final Handler handler = videoHandler;
            // Clearing earlier callbacks keeps repeated loads from stacking several timers on the
            // same strip.
            handler.removeCallbacksAndMessages(null);
            final int width = displayMetrics.widthPixels / 2;
            videoSliderPage = Math.max(videos.size() - 2, 0);
            mSlider.scrollTo(videoSliderPage * width, 0);
            final Runnable slideVideo = new Runnable() {
                @Override
                public void run() {
                   if (videoSliderPage == 0){
                       //scroll to the last item
                       videoSliderPage = Math.max(videos.size() - 2, 0);
                   }else
                    videoSliderPage--;
                   // The target x is a whole number of half-screen widths, so each step lands
                   // exactly on an item's edge.
                   int x = width * videoSliderPage;
                    ObjectAnimator animator = ObjectAnimator.ofInt(mSlider, "scrollX", x);
                    animator.setDuration(2000);
                    animator.start();
                    handler.postDelayed(this, 3000);
                }
            };
            if (!timerStart)
                handler.postDelayed(slideVideo, 3000);
            // stop auto sliding once the user touches the slider
            mSlider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (handler.getLooper() != null)
                        handler.removeCallbacksAndMessages(null);
                    return false;
                }
            });

        }

    }

    /**
     * Hides the soft keyboard, drops out on a null code and sends "SRH=" codes to search. Any
     * other code asks the API for page mNextPage, with reload passed through so the API can bypass
     * its cache. showloading picks between the full overlay and the pull-to-refresh spinner when
     * the task ends.
     */
    private void loadCategory(boolean reload, boolean showloading) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (page == null) {
            return;
        }
        if (page.contains("SRH=")) {
            search(page.replace("SRH=", ""));
            return;
        }
        if (showloading)
            showLoading();
        MyApp.getAPI().getCategoryByPage(page, mNextPage, reload, new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                // A server message replaces all content, and none of the list branches run.
                if (result instanceof MessageResult.MessageData) {
                    plusMessage((MessageResult.MessageData) result);
                    return;
                }
                // The home branch: homeStyle 0 uses the issue cover, and any other style uses the
                // two sliders. The category sections are added in a fixed order, each only when
                // present. A non-empty supplement list adds a last section whose text links open a
                // nested Category through newInstance.
                if (page.length() > 4 && !page.contains("=")) {
                    HomeNews data = (HomeNews) result;
                    if (MyApp.getUserSettings().homeStyle() == 0) {
                        setIssueCover(data.info);
                    } else {
                        if (data.mainnews != null)
                            mainNews = data.mainnews;
                        setupNewsSlider();
                        if (data.videos != null)
                            videos = data.videos;
                        setupVideoSlider();
                    }
                    adapter = new SeparatedListAdapter(context);
                    if (data.content.LLN != null)
                        adapter.addSection(new HeaderItem("LLN"), new NewsAdapter(context, data.content.LLN, page));
                    if (data.content.LLB != null)
                        adapter.addSection(new HeaderItem("LLB"), new NewsAdapter(context, data.content.LLB, page));
                    if (data.content.LLM != null)
                        adapter.addSection(new HeaderItem("LLM"), new NewsAdapter(context, data.content.LLM, page));
                    if (data.content.LLS != null)
                        adapter.addSection(new HeaderItem("LLS"), new NewsAdapter(context, data.content.LLS, page));
                    if (data.content.LOC != null)
                        adapter.addSection(new HeaderItem("LOC"), new NewsAdapter(context, data.content.LOC, page));
                    if (data.content.BUS != null)
                        adapter.addSection(new HeaderItem("BUS"), new NewsAdapter(context, data.content.BUS, page));
                    if (data.content.INT != null)
                        adapter.addSection(new HeaderItem("INT"), new NewsAdapter(context, data.content.INT, page));
                    if (data.content.SPT != null)
                        adapter.addSection(new HeaderItem("SPT"), new NewsAdapter(context, data.content.SPT, page));
                    if (data.sup != null && data.sup.size() > 0) {
                        SupAdapter supp = new SupAdapter(context, data.sup, new SupAdapter.OnPdfClickListener() {
                            @Override
                            public void onPDFClick(String cat, String name) {
                                openPage(Pdf.newInstance(cat, name));
                            }

                            @Override
                            public void onTextClick(String cat, String name) {
                                openPage(Category.newInstance(cat, name));
                            }
                        });
                        adapter.addSection(new HeaderItem(getResources().getString(R.string.issue_sup), null), supp);
                    }
                    mList.setAdapter(adapter);
                } else {
                    // "EST" and "TOP" must match exactly, unlike the case-insensitive "LST"
                    // checks.
                    if (page.equals("EST")) {
                        EstNews.ESTContent data = (EstNews.ESTContent) result;
                        adapter = new SeparatedListAdapter(context);
                        adapter.addSection(new HeaderItem(getResources().getString(R.string.category_est), null), new EstAdapter(context, data.EST));
                        adapter.addSection(new HeaderItem(getResources().getString(R.string.category_lit), null), new LitAdapter(context, data.LIT));
                        mList.setAdapter(adapter);
                    } else if (page.equals("TOP")) {
                        TopNews.TopContent data = (TopNews.TopContent) result;
                        adapter = new SeparatedListAdapter(context);
                        adapter.addSection(new HeaderItem(getResources().getString(R.string.top_reads), null), new NewsAdapter(context, data.RED, page));
                        adapter.addSection(new HeaderItem(getResources().getString(R.string.top_com), null), new NewsAdapter(context, data.COM, page));
                        mList.setAdapter(adapter);
                    } else {
                        CategoryNews data = (CategoryNews) result;
                        // A non-zero mNextPage means load-more, which appends to the existing
                        // newsRows and adapter; that list must already exist from a first-page
                        // load. Otherwise the list is rebuilt from scratch, with a new adapter and
                        // fresh ad requests.
                        if (mNextPage > 0) {
                            mNextPage = data.nextpage;
                            newsRows.addAll(data.content);
                            newsAdp.notifyDataSetChanged();
                            mPullRefresh.stopLoadMore();
                        } else {
                            // Whether the page can load more comes from the response's digital
                            // flag on every first page.
                            mPullRefresh.setCanLoadMore(data.digital);
                            if (data.mainnews != null)
                                mainNews = data.mainnews;
                            setupNewsSlider();
                            if (data.videos != null)
                                videos = data.videos;
                            setupVideoSlider();
                            mNextPage = data.nextpage;
                            newsRows = data.content;
                            newsAdp = new NewsAdapter(context, newsRows, page);
                            mList.setAdapter(newsAdp);
                            requestNewsAd();
                            if (page.equalsIgnoreCase("LST"))
                                requestPopupAd();
                        }
                    }
                }
                // Even a successful result shows the connection toast when the device is offline.
                if (!MyApp.isOnline())
                    Utils.toast(R.string.connection_error, context);
            }

            @Override
            public void onFailure() {
                int msg = R.string.loading_error;
                if (!MyApp.isOnline())
                    msg = R.string.connection_error;
                loadingMessage(msg);
                // a failed load-more ends too, so the list's end can ask again
                mPullRefresh.stopLoadMore();
            }

            @Override
            public void onFinish() {
                updateActionBar();
                if (showloading)
                    hideLoading();
                else
                    mPullRefresh.stopRefresh();
            }

        });
    }

}
