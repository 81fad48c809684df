/*
 * Shows a day-by-day list of MajlisItem entries with a tab bar of day labels, a search box and a
 * pull-to-refresh list whose header holds a banner ad and a horizontal photo slider. onCreate
 * builds the ads and the header once. onCreateView wires the tabs, search box and list, then calls
 * loadMajalis. Its success callback stores the per-day lists and news, opens a detail screen
 * requested by id, fills the slider, rebuilds the list and finally requests a native ad that is
 * inserted at the top of the current day's list. The tab, search and ad callbacks share rows,
 * dayOfWeek, filter and isSearching, and all redraw through updateList.
 */
package com.almemex.mobile.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PullAndLoadListView;
import android.widget.PullToRefreshListView;
import android.widget.TextView;

import com.almemex.mobile.InAppView;
import com.almemex.mobile.MyApp;
import com.almemex.mobile.NewsView;
import com.almemex.mobile.R;
import com.almemex.mobile.adapter.MajalisAdapter;
import com.almemex.mobile.model.Majalis;
import com.almemex.mobile.model.Majalis.MajlisItem;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.TaskHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.lanko.scopebar.ScopeBar;

import java.util.ArrayList;
import java.util.Calendar;

public class Majales extends Fragment {

    /**
     * One list of items per dayOfWeek index, 0 to 7, set only by a successful load; it stays null
     * until then, which is why the tab and search callbacks check it first.
     */
    private ArrayList<ArrayList<Majalis.MajlisItem>> rows;
    private LinearLayout mVideoSlider;
    private Activity activity;
    private PullAndLoadListView mList;
    private EditText searchBox;
    private ScopeBar scopeBar;
    private Handler mHandler;
    private Context mContext;
    public PublisherAdView mBannerAd;
    private ArrayList<NewsRow> news;
    private View rootView;
    /**
     * Maps between scope bar position and dayOfWeek in both directions, since the table is its own
     * inverse (p becomes 7 - p); Sunday, dayOfWeek 0, sits at position 7, and position 0 gives
     * dayOfWeek 7.
     */
    private int[] day_num = {7, 6, 5, 4, 3, 2, 1, 0};
    /**
     * Index into rows: 0 to 6 from the calendar with Sunday as 0, or 7 when the first tab is
     * chosen.
     */
    private int dayOfWeek = 0;
    private SeparatedListAdapter mainAdapter;
    private MajalisAdapter adapter;
    /**
     * Search matches drawn from every day's list, rebuilt on each keystroke.
     */
    private ArrayList<MajlisItem> filter = new ArrayList<>();
    /**
     * True only while the search text has two or more characters.
     */
    private Boolean isSearching = false;
    /**
     * Tab labels in position order; position 0 is the one label that no calendar weekday reaches.
     */
    private String[] days = new String[] {"يوميا","السبت","الجمعة","الخميس","الأربعاء","الثلاثاء","الاثنين","الأحد"};
    /**
     * Id of an item to open once data arrives; reset to 0 after the first lookup so later reloads
     * don't open it again.
     */
    private int id = 0;
    private LinearLayout mTopViews = null;
    /**
     * Index of the leftmost slider item; each item is half the screen wide, so one page step moves
     * half a screen.
     */
    private int videoSliderPage = 0;

    private PublisherInterstitialAd mInterstitialAd;
    private AdLoader mAdLoader;

    public static Fragment newInstance() {
        Fragment mFragment = new Majales();
        return mFragment;
    }

    /**
     * Variant that asks the list to open the item with this id once the data is loaded.
     */
    public static Fragment newInstance(Integer id) {
        Fragment mFragment = new Majales();
        Bundle args = new Bundle();
        args.putInt("id", id);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mContext = getContext();
        setHasOptionsMenu(true);
        if(getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("مجالس");
            getActivity().getActionBar().setSubtitle("");
        }
        if(getArguments() != null)
            id = getArguments().getInt("id");
        mTopViews = new LinearLayout(getContext());
        mTopViews.setOrientation(LinearLayout.VERTICAL);

        // Create the interstitial.
        mInterstitialAd = new PublisherInterstitialAd(mContext);
        mInterstitialAd.setAdUnitId("/NETWORK_CODE/MAJALIS_POPUP");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The popup is shown as soon as it loads, while the screen is still in front.
                if (isResumed())
                    mInterstitialAd.show();
            }
        });

        // The native ad is requested only after a successful load, and its fields are read as text
        // and parsed into a list row.
        mAdLoader = new AdLoader.Builder(activity, "/NETWORK_CODE/APP_INSIDE_NEWS")
                .forCustomTemplateAd("TEMPLATE_ID", new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        // Nothing is added before rows exists, or when it has three day lists or
                        // fewer.
                        if(rows != null && rows.size() > 3)
                        {
                            MajlisItem adRow = new MajlisItem();
                            adRow.id = Integer.parseInt(ad.getText("id").toString());
                            adRow.title = ad.getText("title").toString();
                            adRow.info = ad.getText("info").toString();
                            adRow.location = ad.getText("location").toString();
                            adRow.tel = ad.getText("tel").toString();
                            // Without a "day" asset the row takes the current tab's day; either
                            // way it is inserted into the list of the tab shown now.
                            if(ad.getText("day") == null)
                                adRow.day = dayOfWeek;
                            else
                                adRow.day = Integer.parseInt(ad.getText("day").toString());
                            adRow.lat = Float.parseFloat(ad.getText("lat").toString());
                            adRow.lng = Float.parseFloat(ad.getText("lng").toString());
                            adRow.upload = Integer.parseInt(ad.getText("upload").toString());
                            adRow.news = Integer.parseInt(ad.getText("news").toString());
                            adRow.mapzoom = Integer.parseInt(ad.getText("mapzoom").toString());
                            adRow.ad = 1;
                            adRow.image = "";
                            // заносим в 1 позицию
                            rows.get(dayOfWeek).add(0,adRow);
                            // mainAdapter exists here because requestNewsAd runs after updateList.
                            // The ad row stays in rows until the next load, so search and tab
                            // switches can also show it.
                            mainAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build()
                )
                .build();

        mBannerAd = new PublisherAdView(getActivity());
        mBannerAd.setAdSizes(AdSize.BANNER);
        mBannerAd.setAdUnitId("/NETWORK_CODE/APP_BANNER");
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed banner takes no header space; it reappears if a later load succeeds.
                mBannerAd.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                mBannerAd.setVisibility(View.VISIBLE);
            }
        });
        mBannerAd.loadAd(MyApp.getRequest("majalis/main"));
        // Header order is banner first, then the slider; both live in mTopViews for the fragment's
        // whole life.
        mTopViews.addView(mBannerAd);

        mVideoSlider = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.video_slider, mTopViews, false);

        mTopViews.addView(mVideoSlider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.majalis_list, container, false);

        scopeBar = (ScopeBar) rootView.findViewById(R.id.scope_bar);
        for (String day : days) {
            scopeBar.addScope("   "+day+"   ");
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6; for example,
        // Wednesday is 4, so dayOfWeek is 3 and the tab set is day_num[3] = 4.
        dayOfWeek =  Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        scopeBar.setCurrentPosition(day_num[dayOfWeek]);

        scopeBar.setOnTabChangeListener(new ScopeBar.OnTabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                // Converts the tab position back to a rows index, for example position 0 to 7.
                dayOfWeek = day_num[position];
                // before the first load there are no rows to show
                if (rows != null)
                    updateList();
            }
        });

        searchBox = (EditText) rootView.findViewById(R.id.filter);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every change, so deleting down to one character ends the search
                // and shows the day list again.
                isSearching = false;
                if(s.toString().length() > 1)
                    isSearching = true;
                if (rows != null) {
                    updateFilter(s.toString());
                    updateList();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });


        mList = (PullAndLoadListView) rootView.findViewById(R.id.listFiles);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                MajlisItem item = (MajlisItem) l.getItemAtPosition(position);
                showDetails(item);
            }
        });

        // The list has no load-more step; only pull-to-refresh fetches data.
        mList.hideLoadingMore(true);
        mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyApp.gaSendEvent("UX", "Pull", "Refresh");
                // A pull asks the API for a forced reload rather than whatever getMajalis returns
                // with false.
                loadMajalis(true);
            }
        });
        // mTopViews is built in onCreate and is reused here as the list header, taken from the
        // list of an earlier view first.
        if (mTopViews.getParent() != null)
            ((ViewGroup) mTopViews.getParent()).removeViewInLayout(mTopViews);
        mList.addHeaderView(mTopViews);

        // The popup is requested only on a fresh creation, not when state is restored; the data
        // always, as a restored screen has none.
        if(savedInstanceState == null)
        {
            requestPopupAd();
        }
        loadMajalis(false);

        return rootView;
    }

    /**
     * Scans every day list for the id given to newInstance; the break ends only the current day's
     * scan, so later lists are still searched. When nothing matches, item stays null and
     * showDetails(null) does nothing.
     */
    public void showDetails() {
        if(id != 0)
        {
            MajlisItem item = null;
            for(int i = 0 ; i < rows.size() ; i++)
                for(int ii = 0 ; ii < rows.get(i).size() ; ii++) {
                    MajlisItem data = rows.get(i).get(ii);
                    if(data.id == id) {
                        item = data;
                        break;
                    }
                }
            id = 0;
            showDetails(item);
        }
    }

    public void showDetails(Majalis.MajlisItem item) {
        if(item != null) {
            // Replaces this fragment in content_frame and adds the step to the back stack, so Back
            // returns to the list.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, MajalisDetails.newInstance(item));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity is set in onCreate, so this skips the title until the fragment has been
        // created.
        if(activity != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("مجالس");
            getActivity().getActionBar().setSubtitle("");
        }
        MyApp.gaSendScreenName(mContext,"majalis","مجالس");
    }

    @Override
    public void onDestroy() {
        mBannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApp.gaSendClearScreen("majalis");
        // Removing the handler's callbacks stops the slider's timed scrolling; it restarts only
        // when setupVideoSlider runs on the next load.
        if(mHandler != null && mHandler.getLooper() != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void showLoading() {
        // A new attempt hides any earlier error message.
        clearLoadingMessage();
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    public void loadingMessage(int resid) {
        rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.txtMessage)).setText(resid);
        // Tapping the error message retries with a forced reload.
        rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMajalis(true);
            }
        });
    }

    public void clearLoadingMessage() {
        rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_add_majalis:
                startActivity(new Intent(getActivity(), InAppView.class)
                        .putExtra("url", "https://www.news-portal.example/form/majalis")
                        .putExtra("title", "أضف مجلس"));
                break;
            case R.id.menu_show_map:
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, MajalisMap.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this fragment's menu items instead of adding to those already
        // there.
        menu.clear();
        inflater.inflate(R.menu.majalis, menu);
    }

    public void updateFilter(String word)
    {
        // Cleared even when not searching, so stale matches are never shown later.
        filter.clear();
        if(isSearching) {
            for(int i = 0 ; i < rows.size() ; i++)
                for(int ii = 0 ; ii < rows.get(i).size() ; ii++) {
                    MajlisItem data = rows.get(i).get(ii);
                    // Matches when the item's toString text holds the word as an exact,
                    // case-sensitive substring; one item matches at most once, since each list
                    // entry is checked once.
                    if(data.toString().contains(word))
                        filter.add(data);
                }
        }
    }

    public void updateList() {
        String title;
        // Worked example: dayOfWeek 0 (Sunday) gives position 7, so d = 6 and the title uses
        // days[6]; position 1 gives d = 0, which wraps to 7; position 0 (dayOfWeek 7) takes the
        // fixed title instead.
        if(day_num[dayOfWeek] == 0)
            title = "قائمة المجالس الليلية";
        else {
            int d = day_num[dayOfWeek] - 1;
            if(d == 0)
                d = 7;
            title = "قائمة مجالس ليلة "+days[d];
        }
        // Both adapters are rebuilt on every call and set on the list, so the list always reflects
        // the current rows, filter and tab.
        mainAdapter = new SeparatedListAdapter(mContext, R.layout.menu_header);
        // A search with no matches falls back to the current day's list under its day title.
        if(isSearching && filter.size() > 0){
            adapter = new MajalisAdapter(mContext, filter);
            mainAdapter.addSection("نتائج البحث عن "+searchBox.getText().toString(), adapter);
        }
        else
        {
            adapter = new MajalisAdapter(mContext, rows.get(dayOfWeek));
            mainAdapter.addSection(title, adapter);
        }
        mList.setAdapter(mainAdapter);
    }

    public void loadMajalis(boolean reload) {
        // Any earlier error message is hidden, and the loading layout stays up until success; on
        // failure only the message is shown on top.
        showLoading();
        MyApp.getAPI().getMajalis(reload, new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                Majalis data = (Majalis) result;
                rows = data.content;
                news = data.news;
                // Order matters: the requested detail is opened first, then the header and list
                // are rebuilt, and the native ad is requested last so its insert finds mainAdapter
                // and rows ready.
                showDetails();
                setupVideoSlider();
                updateList();
                hideLoading();
                requestNewsAd();
            }

            @Override
            public void onFailure() {
                int msg = R.string.loading_error;
                // A failure while the device is offline shows the connection message instead of
                // the general loading error.
                if (!MyApp.isOnline())
                    msg = R.string.connection_error;
                loadingMessage(msg);
            }
        });
    }

    private void requestPopupAd() {
        mInterstitialAd.loadAd(MyApp.getRequest("majalis/main"));
    }

    private void requestNewsAd() {
        mAdLoader.loadAd(MyApp.getRequest("majalis/main"));
    }

    /**
     * Rebuilds the slider from news on each load and restarts its auto-scroll; it does nothing if
     * mContext is null, and the slider keeps its prior visibility when news is empty.
     */
    private void setupVideoSlider() {
        if(mContext != null)
        {
            final LinearLayout mContainer = new LinearLayout(mContext);
            mContainer.setOrientation(LinearLayout.HORIZONTAL);

            TextView sliderTitle = (TextView) mVideoSlider.findViewById(R.id.slider_header);
            sliderTitle.setText("أحدث الصور");
            sliderTitle.setVisibility(View.VISIBLE);
            sliderTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, Category.newInstance("RMJ", "صور المجالس"));
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            final HorizontalScrollView mSlider = (HorizontalScrollView) mVideoSlider.findViewById(R.id.slider);
            // Removing the previous container keeps repeated loads from stacking slider rows.
            mSlider.removeAllViews();

            ImageLoader imageLoader = new ImageLoader(mContext);

            // Check for empty news data
            if (news != null && news.size() > 0) {
                mVideoSlider.setVisibility(View.VISIBLE);

                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                // Screen width in dp, halved below so that two items fill the screen.
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

                int count = 0;
                for (final NewsRow row : news) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.video_item, mContainer, false);
                    // Copied into a final local so the click listener sends this row's id.
                    final String id = row.id.toString();
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, NewsView.class)
                                    .putExtra("id", id)
                                    .putExtra("title", activity.getTitle().toString()));
                        }
                    });

                    item.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The title overlay shows while a finger is down and hides on release
                            // or cancel.
                            if(event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE
                                    || event.getAction() == MotionEvent.ACTION_CANCEL
                                    || event.getAction() == MotionEvent.ACTION_UP) {
                                v.findViewById(R.id.titleView).setVisibility(View.GONE);
                            }
                            else
                                v.findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                            // Returning false lets the click listener still receive the tap.
                            return false;
                        }
                    });

                    // Worked example: a screen 1080 px wide at density 3 is 360 dp; half is 180
                    // dp, which converts back to 540 px, half the screen.
                    AbsListView.LayoutParams params =
                            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // height 100%
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // width in dp
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth / 2, activity.getResources().getDisplayMetrics());
                    item.setLayoutParams(params);

                    item.findViewById(R.id.playlogo).setVisibility(View.GONE);
                    TextView comView = (TextView) item.findViewById(R.id.row_comments);
                    TextView infoView = (TextView) item.findViewById(R.id.row_info);
                    TextView titleView = (TextView) item.findViewById(R.id.row_title);
                    ImageView imView = (ImageView) item.findViewById(R.id.img);
                    imView.setImageResource(R.drawable.online_pic);
                    titleView.setText(row.title);
                    comView.setText(String.valueOf(row.comments));
                    comView.setCompoundDrawablePadding(10);
                    comView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_comments, 0);

                    infoView.setText(row.getTimeAgo(mContext));
                    infoView.setCompoundDrawablePadding(10);
                    infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_time, 0);

                    // вывод картинок через ImageLoader
                    String imgUrl = row.image;
                    if (imgUrl != null) {
                        // With image quality setting 0, the "mob_" part of the URL is swapped for
                        // "cat_".
                        if(MyApp.getUserSettings().getImagesQuality() == 0)
                            imgUrl = imgUrl.replace("mob_", "cat_");
                        imageLoader.DisplayImage(imgUrl, imView);
                    }

                    // Tag is the item's position in the slider, from 0.
                    item.setTag(count);
                    mContainer.addView(item);
                    count++;
                }
                mSlider.addView(mContainer);

                // the show of an earlier load stops before this one starts
                if (mHandler != null)
                    mHandler.removeCallbacksAndMessages(null);
                // A new handler per load; the onStop and touch listeners remove callbacks from
                // whichever handler is current.
                mHandler = new Handler();

                final int width = displayMetrics.widthPixels / 2;
                // Starts at the last page that still shows two items: with 5 news rows, page 3
                // shows items 3 and 4, and the next steps go 2, 1, 0, then back to 3.
                videoSliderPage = Math.max(news.size()-2, 0);
                mSlider.scrollTo(videoSliderPage * width, 0);
                final Runnable slideVideo = new Runnable() {
                    @Override
                    public void run() {
                        // When page 0 is reached, the next step wraps back to the last page
                        // instead of going negative.
                        if(videoSliderPage == 0)
                            videoSliderPage = Math.max(news.size()-2, 0);
                        else
                            videoSliderPage--;
                        int x = videoSliderPage * width;
                        ObjectAnimator animator = ObjectAnimator.ofInt(mSlider, "scrollX", x);

                        animator.setDuration(2000);
                        animator.start();
                        // Reposts itself every 3000 ms; the 2000 ms scroll ends before the next
                        // step begins.
                        mHandler.postDelayed(this, 3000);
                    }
                };
                mHandler.postDelayed(slideVideo, 3000);

                // Stop slide show when touched
                mSlider.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the slider stops the auto-scroll until the next load.
                        if(mHandler.getLooper() != null)
                            mHandler.removeCallbacksAndMessages(null);
                        return false;
                    }
                });
            }
        }
    }
}
