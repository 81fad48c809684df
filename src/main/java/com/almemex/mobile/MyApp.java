/*
 * Application subclass holding process-wide static state: the settings store, the API client, the
 * base context and a lazily built analytics tracker. onCreate forces the Arabic locale, creates
 * the settings and API objects, sets up Chartbeat and clears the cookie store once. Activities use
 * its static helpers for action-bar theming, the login panel, device and version strings,
 * connectivity and analytics. Analytics calls fan out to Google Analytics, Chartbeat and
 * EmTracker. The static getters return null until onCreate has run; refreshApp and reloadAPI
 * replace both objects.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.SettingsDB;
import com.almemex.mobile.utils.Utils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import em.app.tracker.EmTracker;
import em.app.tracker.PersistentCookieStore;

import java.util.Locale;

public class MyApp extends Application {

    /**
     * The EM_ values are passed to EmTracker in gaSendScreenName.
     */
    public static final String EM_APP_NAME = "News-App", EM_SDK = "YOUR_EM_SDK_KEY", EM_TDL = "news-site.example";

    private static final String GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID", CB_ACCOUNT_ID = "YOUR_CHARTBEAT_ACCOUNT_ID", CB_DOMAIN = "news-site.example";

    /**
     * Seconds between local analytics dispatches.
     */
    private static final int GA_DISPATCH_PERIOD = 20;
    /**
     * Created by getDefaultTracker. gaSendClearScreen and gaSendEvent use this field directly, so
     * getDefaultTracker must have run first.
     */
    private static Tracker mTracker = null;
    /**
     * Base context saved in onCreate, used by the static helpers that take no context.
     */
    private static Context context;
    private static Services api;
    private static SettingsDB pref;
    /**
     * Set only by settingsChanged; nothing in this class resets it.
     */
    private static boolean SettingsChanges = false;

    /**
     * Synchronized so that concurrent first calls build a single tracker.
     */
    synchronized public static Tracker getDefaultTracker(Context context) {

        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

            mTracker = analytics.newTracker(GA_PROPERTY_ID);
        }

        return mTracker;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        context = getBaseContext();

        // Sets the Arabic locale for Java defaults and app resources before later code loads
        // strings.
        final Locale newLocale = new Locale("ar");
        Locale.setDefault(newLocale);
        final Configuration configuration = new Configuration();
        configuration.locale = newLocale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        MyApp.LogInfo("NewsApp v" + getAppVersion());

        // Created here and read everywhere through getUserSettings and getAPI.
        pref = new SettingsDB(this);

        api = new Services(this);

        com.chartbeat.androidsdk.Tracker.setupTracker(CB_ACCOUNT_ID, CB_DOMAIN, this);
        com.chartbeat.androidsdk.Tracker.DEBUG_MODE = true;

        // The cookie store is wiped only while cookieStoreCleared() returns false.
        // setCookieStoreCleared() is called after the wipe.
        if (!pref.cookieStoreCleared()) {
            final PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            myCookieStore.clear();
            pref.setCookieStoreCleared();
        }
    }

    /**
     * Replaces both settings and API with objects built on the given context.
     */
    public static void refreshApp(Context ctx) {

        pref = new SettingsDB(ctx);
        api = new Services(ctx);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        api = new Services(this);
    }

    public static void updateAppColor(Activity activity) {
        updateAppColor(getUserSettings().appTheme(), activity);
    }

    /**
     * Theme 1 selects the s1 drawable and colour; any other value, such as 0, keeps
     * actionbar_background and actionbar_bg_dark.
     */
    public static void updateAppColor(int theme, Activity activity) {

        if (activity == null) return;

        int drawable = R.drawable.actionbar_background;
        int color = R.color.actionbar_bg_dark;

        if (theme == 1) {
            drawable = R.drawable.actionbar_background_s1;
            color = R.color.actionbar_bg_dark_s1;
        }

        if (activity.getActionBar() != null) {
            activity.getActionBar().setBackgroundDrawable(activity.getResources().getDrawable(drawable));
        }

        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        }

    }

    public static void LogInfo(String text) {
        Log.i("NewsApp", text);
    }

    /**
     * For example, page "news/5" gives the targeting url "/app/news/5" and the content URL
     * "/news/5".
     */
    public static PublisherAdRequest getRequest(String page) {

        String uri = "/app/" + page;

        return new PublisherAdRequest.Builder().addCustomTargeting("url", uri).setContentUrl("/" + page).build();
    }

    /**
     * Sends one screen view to all three trackers; calling getDefaultTracker first guarantees that
     * mTracker is set.
     */
    public static void gaSendScreenName(Context ctx, String vid, String screen) {

        getDefaultTracker(ctx).setScreenName(screen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        com.chartbeat.androidsdk.Tracker.trackView(ctx, vid, screen);

        EmTracker emTracker = EmTracker.getInstance(ctx, EM_TDL, EM_APP_NAME, vid, EM_SDK, true);
        emTracker.getTracker();
    }

    public static void emSendScreenName(Context context, String vid) {
    }

    /**
     * Clears the Google Analytics screen name, and reports leaving Chartbeat only when a view id
     * is given.
     */
    public static void gaSendClearScreen(String vid) {

        mTracker.setScreenName(null);

        if (vid != null) {
            com.chartbeat.androidsdk.Tracker.userLeftView(vid);
        }
    }

    public static void gaSendSections(String text) {
        com.chartbeat.androidsdk.Tracker.setSections(text);
    }

    public static void gaSendAuthors(String text) {
        com.chartbeat.androidsdk.Tracker.setAuthors(text);
    }

    public static void gaSendEvent(String category, String action, String label) {

        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static Services getAPI() {
        return api;
    }

    public static SettingsDB getUserSettings() {
        return pref;
    }

    public static void settingsChanged() {
        SettingsChanges = true;
    }

    public static boolean settingsIsChanged() {
        return SettingsChanges;
    }

    public static void reloadAPI() {
        pref = new SettingsDB(MyApp.context);
        api = new Services(MyApp.context);
    }

    public static String getAppVersion() {

        // Returned when the package lookup fails.
        String vname = "3.0.0";

        try {
            vname = MyApp.context.getPackageManager().getPackageInfo(MyApp.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        return vname;
    }

    public static String getHashedDeviceId() {

        String android_id = Settings.Secure.getString(MyApp.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // ANDROID_ID is hashed with Utils.md5 before use.
        return Utils.md5(android_id);
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        // Spaces become %20, so "Pixel 3" becomes "Pixel%203".
        return Build.MODEL.replace(" ", "%20");
    }

    public static String getAppUserAgent() {
        return "NewsApp/" + getAppVersion() + " Android/" + getSysVersion();
    }

    public static boolean isOnline() {
        return MyApp.isOnline(context);
    }

    public static boolean isOnline(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // Online only when an active network exists and reports connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static boolean isUserLogin() {
        return getUserSettings().getSessionID() != null;
    }

    public static void updateUserInfo(Activity activity) {

        // Picks the panel from the stored user name, not the session ID.
        if (MyApp.getUserSettings().getUserName() != null) {
            activity.findViewById(R.id.loginlayout).setVisibility(View.GONE);
            activity.findViewById(R.id.uinfolayout).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.txtuser)).setText(MyApp.getUserSettings().getUserName());
            ((TextView) activity.findViewById(R.id.txtuser2)).setText(MyApp.getUserSettings().getUserEmail());
        } else {
            activity.findViewById(R.id.loginlayout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.uinfolayout).setVisibility(View.GONE);
        }
    }

    public static boolean isEmulator() {

        // Guesses an emulator from build strings: generic or unknown fingerprints, SDK model
        // names, the Genymotion manufacturer, or a generic brand and device.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
    }
}
