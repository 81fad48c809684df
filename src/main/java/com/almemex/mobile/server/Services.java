/*
 * Wraps the news service's HTTP API for the app: each public loader builds a request on one shared
 * OkHttp client, runs it asynchronously, and delivers the outcome to a TaskHandler on the main
 * thread as onSuccess or onFailure, followed by onFinish. Category, article, widget, menu and
 * majalis loads go through a local DataHelper cache keyed by id and usually by issue date. They
 * serve the cached JSON when offline or still fresh, and otherwise refresh it from the network.
 * Two pieces of shared mutable state tie calls together: the current issue, whose date scopes URLs
 * and cache keys and which most parsed responses replace, and the last category key.
 * Push-notification opt-in, section tags and the login session are also handled here, with login
 * cookies added to each request while a user id is stored.
 */
package com.almemex.mobile.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.AppMenu;
import com.almemex.mobile.model.CategoryNews;
import com.almemex.mobile.model.Comments;
import com.almemex.mobile.model.EstNews;
import com.almemex.mobile.model.Gallery;
import com.almemex.mobile.model.HomeNews;
import com.almemex.mobile.model.IssueInfo;
import com.almemex.mobile.model.Like;
import com.almemex.mobile.model.LoginInfo;
import com.almemex.mobile.model.Majalis;
import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.model.NewsContent;
import com.almemex.mobile.model.PDF;
import com.almemex.mobile.model.SearchResult;
import com.almemex.mobile.model.Sup;
import com.almemex.mobile.model.SupCategory;
import com.almemex.mobile.model.Tags;
import com.almemex.mobile.model.TopNews;
import com.almemex.mobile.model.UserFav;
import com.almemex.mobile.utils.DataHelper;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Services {
    /**
     * Static and public, so the emulator switch in the constructor changes the base for every
     * instance and every later request. Each endpoint URL is this base plus a relative path, so it
     * must keep its trailing slash.
     */
    public static String apiURL = "https://api.gazette.example/v2.5/";
    private Context c;
    private OkHttpClient client;
    private PushManager pushManager;
    /**
     * Current issue. It starts at today's date and is replaced wholesale by the info of each
     * parsed category, gallery, top, est or dash-clock response. From then on getIssueDate returns
     * the server's date and getIssueId the server's issue. That date feeds every date-scoped URL
     * and cache key.
     */
    private IssueInfo issue = new IssueInfo();
    private DataHelper db;
    /**
     * Scratch date parts, rewritten by the constructor, isArchiveIssue, goTodayIssue and
     * setIssueDate, and read only inside those same methods.
     */
    private int mYear, mMonth, mDay;
    /**
     * Maps a category id to its display title, filled once in the constructor from the paired
     * cats_ids and cats string arrays.
     */
    private HashMap<String, String> catsnames = new HashMap<String, String>();
    /**
     * Key of the last category-style request, overwritten by getCategory, getSupMenu and
     * getWidgetNews. The no-argument getCatTitle looks it up, so after a tag, gallery or paged
     * request it holds keys such as TAG12 or LLN=2 that the title map may lack.
     */
    private String catId = "";

    /**
     * Must run before any load, since every URL is built from apiURL and every date-scoped key
     * from the issue date set here.
     */
    public Services(Context context) {
        // On an emulator the static base switches to the plain-HTTP library path. Nothing ever
        // switches it back, so the change also holds for instances created later.
        if (MyApp.isEmulator()) {
            apiURL = "http://www.gazette.example/library/api/v2.5/";
        }
        this.c = context;
        // The DataHelper is the local store for every cached JSON page read and written below.
        this.db = new DataHelper(context);

        // init OkHttp with cookies and custom user agent
        client = new OkHttpClient.Builder()
                .cookieJar(new myCookieJar())
                .addInterceptor(new UserAgentInterceptor())
                .build();

        // init pushwoosh
        this.pushManager = PushManager.getInstance(context);

        // This local Calendar named c hides the Context field c for the rest of the constructor;
        // the field was already set above.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1. No zero padding is added, so single-digit
        // months and days stay one digit in the date string.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // This unpadded month-day-year string is the format that isArchiveIssue, goTodayIssue and
        // setIssueDate(int, int, int) also produce.
        issue.date = mMonth + "-" + mDay + "-" + mYear;

        // The two arrays are paired by index: cats_ids must have at least as many entries as cats
        // or the loop throws. An id that appears twice keeps its last title.
        String[] cats = context.getResources().getStringArray(R.array.cats);
        String[] cats_ids = context.getResources().getStringArray(R.array.cats_ids);
        for (int i = 0; i < cats.length; i++) {
            catsnames.put(cats_ids[i], cats[i]);
        }
        MyApp.LogInfo("Init gazette API");
    }

    /**
     * Every login cookie is scoped to the API host and the root path, and marked HTTP-only and
     * secure. The cookie jar below builds all of its cookies through this method.
     */
    private Cookie newCookie(String name, String value) {
        return new Cookie.Builder().domain("api.gazette.example").path("/").name(name).value(value).httpOnly().secure().build();
    }

    // return OkHttp client
    public OkHttpClient getClient() {
        return client;
    }

    public PushManager pushManager() {
        return this.pushManager;
    }

    // cancel all previous requests
    public void cancelRequests() {
        // Cancels every queued and running call on the shared dispatcher. OkHttp reports a
        // cancelled call through onFailure, so its handler still gets onFailure and onFinish
        // posted to the main thread.
        client.dispatcher().cancelAll();
    }

    public IssueInfo getIssue() {
        return issue;
    }

    public String getCatTitle(String id) {
        // Returns null for an id that is absent from the paired resource arrays.
        return catsnames.get(id);
    }

    public String getCatTitle() {
        return catsnames.get(catId);
    }

    /**
     * Returns true when the stored issue date string differs from today's date built in the same
     * unpadded form. Because this is a string comparison, a date stored in another format, such as
     * with leading zeros, counts as archived even when it names today.
     */
    public boolean isArchiveIssue() {
        boolean isArchive = false;
        if (issue != null) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            if (!issue.date.equals(mMonth + "-" + mDay + "-" + mYear)) {
                isArchive = true;
            }
        }
        return isArchive;
    }

    public String getIssueDate() {
        return issue.date;
    }

    /**
     * Only the date is reset. The rest of the issue info keeps the values of the last parsed
     * response until the next load replaces the whole object.
     */
    public void goTodayIssue() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        issue.date = mMonth + "-" + mDay + "-" + mYear;
    }

    /**
     * Stored as given, without any format check; the string goes straight into URLs and cache
     * keys.
     */
    public void setIssueDate(String date) {
        issue.date = date;
    }

    /**
     * m is taken here as a 1-based month, unlike Calendar.MONTH, and the parts are joined without
     * padding.
     */
    public void setIssueDate(int y, int m, int d) {
        mYear = y;
        mMonth = m;
        mDay = d;
        issue.date = mMonth + "-" + mDay + "-" + mYear;
    }

    public String getIssueId() {
        return issue.issue;
    }

    // main method for getting news
    private void getCategory(final String cat_id, final Integer tagId, final Integer page, final boolean reload, final boolean fromCache, final TaskHandler handler) {
        // Builds both the request key and the URL from cat_id. Traced: GAL=55 from getGallery
        // gives category/GAL/<date>?tid=55 and key GAL55. TAG with tag 12 gives
        // category/TAG/<date>?tid=12 and key TAG12. LLN with page 2 gives category/LLN/<date>?p=2
        // and key LLN=2.
        catId = cat_id.toUpperCase(Locale.ENGLISH);
        String url = apiURL;
        if (cat_id.contains("GAL=")) {
            catId = "GAL";
        }
        // Ids longer than four characters, such as the combined LOC|INT|BUS|SPT, get their pipes
        // percent-encoded as %7C. A GAL= id is also longer than four characters, but by this point
        // catId is plain GAL and has no pipe.
        if (cat_id.length() > 4) {
            url = url + "category/" + catId.replace("|", "%7C") + "/" + getIssueDate();
        } else {
            url = url + "category/" + catId + "/" + getIssueDate();
        }
        // HttpUrl.parse returns null for a malformed URL, so apiURL plus the id and date must form
        // a valid http or https URL here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // tagId must not be null, because comparing the Integer with 0 unboxes it. A tag takes
        // precedence over a gallery id when both are present.
        if (tagId != 0) {
            urlBuilder.addQueryParameter("tid", tagId.toString());
            catId = "TAG".concat(tagId.toString());
        } else if (cat_id.contains("GAL=")) {
            String[] parts = cat_id.split("=");
            urlBuilder.addQueryParameter("tid", parts[1]);
            catId = "GAL".concat(parts[1]);
        }
        // A page of null or 0 means the first page and adds nothing. Any other page adds the p
        // parameter and suffixes the key, so LLN becomes LLN=2.
        if (page != null && page != 0) {
            urlBuilder.addQueryParameter("p", page.toString());
            catId = catId.concat("=" + page);
        }
        // this request's own key: catId changes with the next request before this one answers
        final String key = catId;
        // The cache is reused only when an entry exists for this key and issue date, it has not
        // expired, and no reload was asked for. fromCache forces the expiry test to pass but does
        // not override reload.
        boolean isExpired = MyApp.getUserSettings().isCacheExpire(catId);
        boolean isCached = db.isCached(catId, getIssueDate());
        if (fromCache) {
            isExpired = false;
        }
        // Offline always takes this branch, whether or not an entry exists. An empty or unparsable
        // entry is removed and reported as onFailure, so the next online call fetches it again.
        // This branch answers synchronously on the calling thread.
        if (!MyApp.isOnline() || (isCached && !isExpired && !reload)) {
            String response = db.getCache(catId, getIssueDate());
            if (response.length() != 0) {
                Object result = parseCategory(response, catId);
                if (result != null) {
                    handler.onSuccess(result);
                } else {
                    db.cleanCache(catId, getIssueDate());
                    handler.onFailure();
                }
            } else {
                db.cleanCache(catId, getIssueDate());
                handler.onFailure();
            }
            handler.onFinish();
        } else {
            // The network branch answers later on the main looper, and every outcome below ends
            // with onFinish.
            url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read here on OkHttp's worker thread, because string() does
                        // blocking I/O; only the text is posted to the main thread.
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // parsed here, as parsing sets the issue that the screens read
                                Object result = parseCategory(data, key);
                                if (result != null) {
                                    // Only first pages are written to the cache and stamped fresh,
                                    // so while online any later page is always fetched.
                                    if (page == null || page == 0) {
                                        MyApp.getUserSettings().updateCacheTime(key);
                                        db.cachePage(key, data, getIssueDate());
                                    }
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else if (response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                        final String data = response.body().string();
                        final Object result = parseMessage(data);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        // Any other status closes the body unread, which releases the connection,
                        // and is reported as a failure.
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Delegates with page 0 and fromCache false, so these calls always target the first page and
     * respect cache expiry.
     */
    private void getCategory(final String cat_id, final Integer tagId, boolean reload, final TaskHandler handler) {
        getCategory(cat_id, tagId, 0, reload, false, handler);
    }

    /**
     * Prefixes GAL= so the main getCategory builds a gallery request keyed GAL plus the id.
     * fromcache lets a stale cached gallery be served even while online.
     */
    public void getGallery(String cat_id, boolean fromcache, final TaskHandler handler) {
        getCategory("GAL=" + cat_id, 0, 0, false, fromcache, handler);
    }

    /**
     * A TAG=<number> id is split into the TAG code and the number, so TAG=12 becomes TAG with tag
     * 12. Integer.parseInt throws on a non-numeric tag. Other ids pass through unchanged with tag
     * 0.
     */
    public void getCategory(final String cat_id, boolean reload, final TaskHandler handler) {
        String internalId = cat_id;
        Integer tagId = 0;
        if (cat_id.contains("TAG=")) {
            String[] parts = cat_id.split("=");
            tagId = Integer.parseInt(parts[1]);
            internalId = "TAG";
        }
        getCategory(internalId, tagId, reload, handler);
    }

    /**
     * Applies the same TAG= split as getCategory and passes the page through; a null page behaves
     * like page 0.
     */
    public void getCategoryByPage(final String cat_id, final Integer page, boolean reload, final TaskHandler handler) {
        String internalId = cat_id;
        Integer tagId = 0;
        if (cat_id.contains("TAG=")) {
            String[] parts = cat_id.split("=");
            tagId = Integer.parseInt(parts[1]);
            internalId = "TAG";
        }
        getCategory(internalId, tagId, page, reload, false, handler);
    }

    /**
     * The empty key sends the text to the default CategoryNews branch.
     */
    private Object parseCategory(String text) {
        return parseCategory(text, "");
    }

    /**
     * Chooses the JSON model by key, tested in this order: a key over four characters without =,
     * TAG or GAL is a combined listing read as HomeNews; any key containing GAL is a gallery; the
     * exact keys TOP, EST and FAV have their own feeds; everything else, including TAG and paged
     * keys, is CategoryNews. Malformed JSON returns null, which callers treat as failure.
     */
    private Object parseCategory(String text, String catId) {
        Object list = null;
        Gson gson = new Gson();
        HomeNews newshome;
        CategoryNews newsList;
        Gallery galList;
        TopNews topList;
        EstNews estList;
        UserFav favList;


        // A paged combined key such as LOC|INT=2 contains = and so falls through to CategoryNews,
        // not HomeNews.
        if (catId.length() > 4 && !catId.contains("=") && !catId.contains("TAG") && !catId.contains("GAL")) {
            // this is a title header
            try {
                newshome = gson.fromJson(text, HomeNews.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (newshome != null) {
                // Each branch except FAV replaces the shared issue with the response's info, so
                // later getIssueDate and getIssueId calls follow the server's issue.
                issue = newshome.info;
                // The whole HomeNews object is returned rather than a list, because getSupMenu
                // reads its sup list.
                list = newshome;
            }
        } else if (catId.contains("GAL")) {
            // this is a gallery images
            try {
                galList = gson.fromJson(text, Gallery.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (galList != null) {
                issue = galList.info;
                // The gallery, top and est branches return only the content list, not its wrapper.
                list = galList.content;
            }
        } else if (catId.equals("TOP")) {
            // this is top articles
            try {
                topList = gson.fromJson(text, TopNews.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (topList != null) {
                issue = topList.info;
                list = topList.content;
            }
        } else if (catId.equals("EST")) {
            // this is estjalat feed
            try {
                estList = gson.fromJson(text, EstNews.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (estList != null) {
                issue = estList.info;
                list = estList.content;
            }
        } else if (catId.equals("FAV")) {
            // this is user bookmark list
            try {
                favList = gson.fromJson(text, UserFav.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (favList != null) {
                // The bookmark model carries no issue info, so the current issue is left
                // untouched.
                list = favList.content;
            }
        } else {
            try {
                newsList = gson.fromJson(text, CategoryNews.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            if (newsList != null) {
                issue = newsList.info;
                list = newsList;
            }
        }
        return list;
    }

    /**
     * Builds supplement menu entries only from the cached combined listing for this issue date,
     * and never touches the network. The key is the one getCategory stores for that combined id.
     * Each supplement becomes a pdf item with the same fixed id, section and icon, titled by its
     * name.
     */
    public void getSupMenu(TaskHandler handler) {
        // Overwrites the shared catId, so a no-argument getCatTitle call afterwards looks up this
        // combined key.
        catId = "LOC|INT|BUS|SPT";
        boolean isCached = db.isCached(catId, getIssueDate());
        if (isCached) {
            String response = db.getCache(catId, getIssueDate());
            if (response.length() != 0) {
                // The cast holds because this key takes parseCategory's HomeNews branch.
                HomeNews result = (HomeNews) parseCategory(response, catId);
                if (result != null) {
                    if (result.sup != null && result.sup.size() > 0) {
                        ArrayList<AppMenu.MenuItem> items = new ArrayList<>();
                        for (Sup.Supplement row : result.sup) {
                            AppMenu.MenuItem item = new AppMenu.MenuItem();
                            item.title = row.name;
                            item.id = "17";
                            item.cat = 2;
                            item.image = "http://media.gazette.example/images/apps/ic_m_pdf.png";
                            item.type = "pdf";
                            items.add(item);
                        }
                        handler.onSuccess(items);
                        handler.onFinish();
                        return;
                    }
                }
            }
        }
        // Reached when there is no cache entry, the entry is empty, the parse fails or the
        // supplement list is empty. Every answer in this method is synchronous.
        handler.onFailure();
        handler.onFinish();
    }

    /**
     * Offline, this only calls onFinish, with neither onSuccess nor onFailure. An empty cat lists
     * all supplements; otherwise the upper-cased code is appended as a path segment.
     */
    public void getSup(final String cat, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFinish();
            return;
        }
        String url = apiURL + "supplements";
        if (!cat.isEmpty()) {
            url += "/" + cat.toUpperCase(Locale.ENGLISH);
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        logRequest(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String data = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // parseSup returns null on malformed JSON, and that null still goes to
                            // onSuccess.
                            handler.onSuccess(parseSup(cat, data));
                            handler.onFinish();
                        }
                    });
                } else if (response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    final String data = response.body().string();
                    final Object result = parseMessage(data);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                handler.onSuccess(result);
                            } else {
                                handler.onFailure();
                            }
                            handler.onFinish();
                        }
                    });
                } else {
                    // Unlike most loaders here, an error status other than 402 is reported as
                    // onSuccess with null rather than onFailure.
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(null);
                            handler.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure();
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * An empty cat reads the all-supplements model and any other cat the per-category model. Both
     * return their content list, or null on malformed JSON.
     */
    private Object parseSup(String cat, String text) {
        Gson gson = new Gson();
        ArrayList list = null;
        if (cat.isEmpty()) {
            Sup suplist;
            try {
                suplist = gson.fromJson(text, Sup.class);
            } catch (JsonSyntaxException e) {
                return list;
            }
            if (suplist != null) {
                list = suplist.content;
            }
        } else {
            SupCategory suplist;
            try {
                suplist = gson.fromJson(text, SupCategory.class);
            } catch (JsonSyntaxException e) {
                return list;
            }
            if (suplist != null) {
                list = suplist.content;
            }
        }
        return list;
    }

    /**
     * Asks the LLN category of the current issue for one item (l=1) and passes on only the first
     * entry; nothing is cached. A missing or empty list counts as failure, and a good answer
     * replaces the shared issue.
     */
    public void getDashClockNews(final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(apiURL.concat("category/LLN/" + getIssueDate())).newBuilder();
            urlBuilder.addQueryParameter("l", "1");
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                CategoryNews newsList = null;
                                try {
                                    newsList = gson.fromJson(data, CategoryNews.class);
                                } catch (JsonSyntaxException e) {
                                    // an answer that is not a list is a failed load
                                }
                                if (newsList == null || newsList.content == null || newsList.content.isEmpty()) {
                                    handler.onFailure();
                                } else {
                                    issue = newsList.info;
                                    handler.onSuccess(newsList.content.get(0));
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Cache entries are keyed widget plus the limit, such as widget5, under the fixed date all, so
     * they outlive issue changes. A cache hit goes to onSuccess. A network fetch only stores the
     * JSON and calls onFinish without onSuccess, so the caller sees fresh data on its next
     * cache-served call.
     */
    public void getWidgetNews(final boolean reload, final Integer limit, final String imgsize, final TaskHandler handler) {
        final String pid = "widget" + limit;
        boolean isCached = db.isCached(pid, "all");
        // Offline takes the cache branch even when no entry exists; that case then fails and
        // clears the entry.
        if (!MyApp.isOnline() || (isCached && !reload)) {
            String response = db.getCache(pid, "all");
            // Sets the shared catId to LLN, but parsing uses the empty key and therefore the
            // CategoryNews branch.
            catId = "LLN";
            if (response.length() != 0) {
                Object result = parseCategory(response);
                if (result != null) {
                    handler.onSuccess(result);
                } else {
                    db.cleanCache(pid, "all");
                    handler.onFailure();
                }
            } else {
                db.cleanCache(pid, "all");
                handler.onFailure();
            }
            handler.onFinish();
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(apiURL.concat("category/LLN/" + getIssueDate())).newBuilder();
            // limit must not be null; it becomes the l query parameter.
            urlBuilder.addQueryParameter("l", limit.toString());
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String jsonData = data;
                                // With a non-empty imgsize, every occurrence of mob_ in the body
                                // becomes imgsize plus an underscore, so thumb gives thumb_. It is
                                // a plain text replace over the whole body, and an empty imgsize
                                // stores the text unchanged.
                                if (imgsize.length() != 0) {
                                    jsonData = data.replace("mob_", imgsize.concat("_"));
                                }
                                // The text is stored without any parse check.
                                db.cachePage(pid, jsonData, "all");
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }

    }

    /**
     * Uses thumb-sized image names.
     */
    public void getWidgetNews(boolean reload, Integer limit, final TaskHandler handler) {
        getWidgetNews(reload, limit, "thumb", handler);
    }

    /**
     * Uses a single item with thumb-sized image names, cached as widget1.
     */
    public void getWidgetNews(boolean reload, final TaskHandler handler) {
        getWidgetNews(reload, 1, "thumb", handler);
    }

    /**
     * Serves a cached article first, then checks whether it is still current by comparing an MD5
     * of the cached text with the server's checksum. On a mismatch the method calls itself with
     * reload true, so the handler gets a second onSuccess with the fresh article before onFinish.
     * With reload, or when online without a cache entry, it fetches directly.
     */
    public void getArt(final String id, final boolean reload, final boolean images, final TaskHandler handler) {
        boolean isCached = db.isCached("art" + id, getIssueDate());
        // When online, this branch is taken only if a cache entry exists, so the checksum below is
        // always computed over real cached text.
        if ((!MyApp.isOnline() || isCached) && !reload) {
            String data = "";
            if (isCached) {
                data = db.getCache("art" + id, getIssueDate());
                // parseArt returns null on malformed JSON, and that null still goes to onSuccess.
                handler.onSuccess(parseArt(data));
            }
            if (MyApp.isOnline()) {
                final String sum = Utils.md5(data).trim();
                String url = apiURL + "content/checksum/" + id;
                // Ids containing PRT or PIC are scoped to an issue, so the date is appended; PRT7,
                // for example, is checked at content/checksum/PRT7/<date>.
                if (id.contains("PRT") || id.contains("PIC")) {
                    url += "/" + getIssueDate();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                logRequest(request);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String data = response.body().string();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both sides are trimmed and compared ignoring case, so the
                                    // case of the hex digits or trailing whitespace in the reply
                                    // does not force a reload.
                                    if (!sum.equalsIgnoreCase(data.trim())) {
                                        getArt(id, true, images, handler);
                                    } else {
                                        handler.onFinish();
                                    }
                                }
                            });
                        } else {
                            // A failed checksum status keeps the cached article and just ends the
                            // load.
                            response.close();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFinish();
                                }
                            });
                        }
                    }

                    // a cached article was already given: then a failed check only ends the load
                    @Override
                    public void onFailure(Call call, IOException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCached)
                                    handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                });
            } else {
                // Offline with no cache entry this reports failure; offline with a cache entry the
                // article was already delivered, so it only finishes.
                if (!isCached)
                    handler.onFailure();
                handler.onFinish();
            }
        } else {
            // Traced: id PRT7 with images gives content/PRT7/images/<date>, while a plain id such
            // as 123 gives content/123.
            String url = apiURL + "content/" + id;
            if (images) {
                url += "/images";
            }
            if (id.contains("PRT") || id.contains("PIC")) {
                url += "/" + getIssueDate();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Object result = parseArt(data);
                                if (result != null) {
                                    // Cached under art plus the id for the current issue date, the
                                    // same key the cache branch reads.
                                    db.cachePage("art" + id, data, getIssueDate());
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null on malformed JSON.
     */
    private Object parseArt(String text) {
        NewsContent news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(text, NewsContent.class);
        } catch (JsonSyntaxException e) {

        }
        return news;
    }

    /**
     * Cache-first load without images.
     */
    public void getArt(String id, final TaskHandler handler) {
        getArt(id, false, false, handler);
    }

    public void getArt(String id, boolean reload, final TaskHandler handler) {
        getArt(id, reload, false, handler);
    }

    /**
     * Comments are always fetched and never cached, and no request is logged here.
     */
    public void getComments(String id, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            String url = apiURL.concat("comments/" + id);
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Object result = parseComments(data);
                                if (result != null) {
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the content list, or null on malformed JSON.
     */
    private Object parseComments(String text) {
        // The entities are decoded in the raw JSON text before parsing. &quot; becomes a single
        // quote because an unescaped double quote would end the JSON string it sits in.
        text = text.replace("&#33;", "!").replace("&quot;", "'");
        Gson gson = new Gson();
        ArrayList list = null;
        Comments comments;
        try {
            comments = gson.fromJson(text, Comments.class);
        } catch (JsonSyntaxException e) {
            return list;
        }
        if (comments != null) {
            list = comments.content;
        }
        return list;
    }

    /**
     * The word is added with addQueryParameter, which percent-encodes it, so spaces and non-ASCII
     * text are encoded in the URL. A null parse result counts as failure.
     */
    public void search(String word, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(apiURL.concat("search")).newBuilder();
            urlBuilder.addQueryParameter("word", word);
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SearchResult result = null;
                                Gson gson = new Gson();
                                try {
                                    result = gson.fromJson(data, SearchResult.class);
                                } catch (JsonSyntaxException e) {

                                }
                                if (result != null) {
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * An empty issueDate falls back to the current issue date, an empty cat leaves out the cat
     * filter, and new=yes is always sent. onSuccess receives the content field, which Gson leaves
     * null if the JSON lacks it.
     */
    @SuppressLint("DefaultLocale")
    public void getPdf(String issueDate, String cat, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            String s = (issueDate.isEmpty()) ? getIssueDate() : issueDate;
            HttpUrl.Builder urlBuilder = HttpUrl.parse(apiURL.concat("pdf/" + s)).newBuilder();
            if (!cat.isEmpty()) {
                urlBuilder.addQueryParameter("cat", cat);
            }
            urlBuilder.addQueryParameter("new", "yes");
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PDF result = null;
                                try {
                                    Gson gson = new Gson();
                                    result = gson.fromJson(data, PDF.class);
                                } catch (JsonSyntaxException e) {

                                }
                                if (result != null) {
                                    handler.onSuccess(result.content);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the comment as a form, with cid as the reply target. The mask value is converted with
     * toString, so mask() must not return null. The reply goes through parseMessage, so the
     * handler receives a message object even for an unparsable body.
     */
    public void sendComment(String nid, String text, final String cid, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            RequestBody formBody = new FormBody.Builder()
                    .add("nid", nid)
                    .add("replyto", cid)
                    .add("text", text)
                    .add("mask", MyApp.getUserSettings().mask().toString())
                    .build();
            Request request = new Request.Builder()
                    .url(apiURL.concat("send/comment"))
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSuccess(parseMessage(data));
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * On success the handler gets the Like model's content field; a null parse counts as failure.
     */
    public void sendLike(String cid, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            RequestBody formBody = new FormBody.Builder()
                    .add("cid", cid)
                    .build();
            Request request = new Request.Builder()
                    .url(apiURL.concat("send/like"))
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Like like = null;
                                Gson gson = new Gson();
                                try {
                                    like = gson.fromJson(data, Like.class);
                                } catch (JsonSyntaxException e) {

                                }
                                if (like != null) {
                                    handler.onSuccess(like.content);
                                    handler.onFinish();
                                } else {
                                    handler.onFailure();
                                    handler.onFinish();
                                }
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts only the id and passes the reply, parsed by parseMessage, to onSuccess. Unlike most
     * loaders, it logs the request URL directly.
     */
    public void addRemoveFavorite(String id, String note, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            RequestBody formBody = new FormBody.Builder()
                    .add("id", id)
                    .build();
            Request request = new Request.Builder()
                    .url(apiURL.concat("fav/update"))
                    .post(formBody)
                    .build();
            MyApp.LogInfo("Request " + request.url().toString());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSuccess(parseMessage(data));
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Malformed or empty JSON gives a new, empty MessageData rather than null. Otherwise the
     * result field is returned as parsed, and Gson leaves it null when the JSON lacks it.
     */
    private Object parseMessage(String text) {
        Gson gson = new Gson();
        MessageResult msg;
        try {
            msg = gson.fromJson(text, MessageResult.class);
        } catch (JsonSyntaxException e) {
            return new MessageResult.MessageData();
        }
        return msg != null ? msg.result : new MessageResult.MessageData();
    }

    /**
     * Serves the cached menu, or the built-in default when there is no cache or it fails to parse.
     * If the menu cache time is still fresh, it stops there. When stale and online, it compares an
     * MD5 of the cached JSON with the server's menu checksum and, on a mismatch, calls itself with
     * reload true, which answers the handler a second time. The fetch below runs only for a reload
     * or when online with no cache, and problems are always reported as the default menu rather
     * than onFailure.
     */
    public void getMenu(boolean reload, final TaskHandler handler) {
        boolean isCached = db.isCached("appmenu");
        if ((!MyApp.isOnline() || isCached) && !reload) {
            String data = "";
            if (isCached) {
                data = db.getCache("appmenu");
                // parseMenu already swaps malformed JSON for the default, so a null here comes
                // only from a null Gson result, such as for empty text.
                AppMenu m = parseMenu(data);
                if (m != null) {
                    handler.onSuccess(m);
                } else {
                    handler.onSuccess(getDefaultMenu());
                }
                handler.onFinish();
            } else {
                handler.onSuccess(getDefaultMenu());
                handler.onFinish();
            }

            // A fresh menu cache ends here without any request.
            if (isCached && !MyApp.getUserSettings().isCacheExpire("menu")) {
                return;
            }
            if (MyApp.isOnline() && isCached && MyApp.getUserSettings().isCacheExpire("menu")) {
                // Only a successful checksum reply with a different sum leads to anything further;
                // a non-success status does nothing more.
                final String sum = Utils.md5(data).trim();
                Request request = new Request.Builder()
                        .url(apiURL.concat("menu/checksum"))
                        .build();
                logRequest(request);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String data = response.body().string();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!sum.equalsIgnoreCase(data.trim())) {
                                        getMenu(true, handler);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed checksum call sends the default menu after the cached
                                // one was already delivered.
                                handler.onSuccess(getDefaultMenu());
                                handler.onFinish();
                            }
                        });
                    }
                });
            }
            // answered above: no second answer and no fetch
            return;
        }
        Request request = new Request.Builder()
                .url(apiURL.concat("menu"))
                .build();
        logRequest(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String data = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppMenu m = parseMenu(data);
                            if (m != null) {
                                // Only a parsable menu is cached, and its cache time is then
                                // renewed with 20, the same value getMajalis uses.
                                db.cachePage("appmenu", data);
                                MyApp.getUserSettings().updateCacheTime("menu", 20);
                                handler.onSuccess(m);
                            } else {
                                handler.onSuccess(getDefaultMenu());
                            }
                            handler.onFinish();
                        }
                    });
                } else {
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(getDefaultMenu());
                            handler.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSuccess(getDefaultMenu());
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * The built-in fallback is a JSON literal. sections lists the section titles, and content
     * holds one item array per section, where each item's cat gives its section index, 0 to 3. A
     * tabs item packs comma-separated category codes, a pipe, and then the same number of titles
     * into link; tag items carry a numeric tag id, and url and email items carry a destination.
     * The literal must stay valid JSON, because parseMenu falls back to it on any parse error.
     */
    public AppMenu getDefaultMenu() {
        String data = "{\"sections\":[\"\",\"\u0627\u0644\u062e\u0628\u0631 \u0623\u0648\u0646\u0644\u0627\u064a\u0646\",\"\u0627\u0644\u0646\u0633\u062e\u0629 \u0627\u0644\u0648\u0631\u0642\u064a\u0629\",\"\u0627\u0644\u0645\u0632\u064a\u062f\"],\"content\":[[{\"id\":\"1\",\"title\":\"\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629\",\"link\":\"LST,HOM|\u0627\u0644\u062e\u0628\u0631 \u0623\u0648\u0646\u0644\u0627\u064a\u0646,\u0627\u0644\u0635\u062d\u064a\u0641\u0629 \u0627\u0644\u0648\u0631\u0642\u064a\u0629\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_hom.png\",\"type\":\"tabs\",\"cat\":0}],[{\"id\":\"2\",\"title\":\"\u0623\u062e\u0628\u0627\u0631 \u0627\u0644\u062e\u0628\u0631 \u0623\u0648\u0646\u0644\u0627\u064a\u0646\",\"link\":\"LLN,LLI,LLT,CLT,CRP|\u0627\u0644\u0628\u062d\u0631\u064a\u0646,\u062f\u0648\u0644\u064a\u0629,\u062a\u0643\u0646\u0648,\u062b\u0642\u0627\u0641\u0629,\u0634\u0631\u0643\u0627\u062a\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_lln.png\",\"type\":\"tabs\",\"cat\":1},{\"id\":\"4\",\"title\":\"\u0631\u064a\u0627\u0636\u0629\",\"link\":\"LLS,VDS,IGS,GAS,SPH|\u0631\u064a\u0627\u0636\u0629,\u0641\u064a\u062f\u064a\u0648,\u0627\u0646\u0641\u0648\u062c\u0631\u0627\u0641\u064a\u0643,\u0635\u0648\u0631 \u0631\u064a\u0627\u0636\u064a\u0629,\u062d\u0648\u0627\u0631 \u0627\u0644\u0634\u0647\u0631\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_lls.png\",\"type\":\"tabs\",\"cat\":1},{\"id\":\"3\",\"title\":\"\u0627\u0642\u062a\u0635\u0627\u062f\",\"link\":\"LLB\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_bus.png\",\"type\":\"category\",\"cat\":1},{\"id\":\"7\",\"title\":\"\u0645\u0646\u0648\u0639\u0627\u062a\",\"link\":\"LLM,LLH,ENV,PPL,SRT|\u0645\u0646\u0648\u0639\u0627\u062a,\u0635\u062d\u0629,\u0628\u064a\u0626\u0629,\u0645\u062c\u062a\u0645\u0639,\u0633\u064a\u0627\u0631\u0627\u062a\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_mon.png\",\"type\":\"tabs\",\"cat\":1},{\"id\":\"10\",\"title\":\"\u0627\u0646\u0641\u0648\u062c\u0631\u0627\u0641\u064a\u0643\",\"link\":\"IGR\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_igr.png\",\"type\":\"category\",\"cat\":1},{\"id\":\"9\",\"title\":\"\u0641\u064a\u062f\u064a\u0648\",\"link\":\"VID\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_vid.png\",\"type\":\"category\",\"cat\":1},{\"id\":\"11\",\"title\":\"\u0635\u0648\u0631 \u0627\u0644\u062e\u0628\u0631\",\"link\":\"GAL\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_gal.png\",\"type\":\"gallery\",\"cat\":1}],[{\"id\":\"12\",\"title\":\"\u0623\u062e\u0628\u0627\u0631 \u0627\u0644\u0646\u0633\u062e\u0629 \u0627\u0644\u0648\u0631\u0642\u064a\u0629\",\"link\":\"LOC,INT,CLT|\u0645\u062d\u0644\u064a\u0627\u062a,\u062f\u0648\u0644\u064a\u0629,\u062b\u0642\u0627\u0641\u0629\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_loc.png\",\"type\":\"tabs\",\"cat\":2},{\"id\":\"14\",\"title\":\"\u0627\u0639\u0645\u062f\u0629\",\"link\":\"OPN\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_opn.png\",\"type\":\"category\",\"cat\":2},{\"id\":\"13\",\"title\":\"\u0627\u0642\u062a\u0635\u0627\u062f\",\"link\":\"BUS\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_bus.png\",\"type\":\"category\",\"cat\":2},{\"id\":\"15\",\"title\":\"\u0631\u064a\u0627\u0636\u0629\",\"link\":\"SPT\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_spt.png\",\"type\":\"category\",\"cat\":2},{\"id\":\"21\",\"title\":\"\u0627\u0643\u0633\u062a\u0631\u0627\",\"link\":\"MON\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_mon.png\",\"type\":\"category\",\"cat\":2},{\"id\":\"20\",\"title\":\"\u0628\u0648\u0631\u062a\u0631\u064a\u0647\",\"link\":\"PRT\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_prt.png\",\"type\":\"news\",\"cat\":2},{\"id\":\"18\",\"title\":\"\u0627\u0644\u0635\u0641\u062d\u0627\u062a \u0627\u0644\u0645\u0635\u0648\u0631\u0629\",\"link\":\"pdf\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_pdf.png\",\"type\":\"pdf\",\"cat\":2}],[{\"id\":\"19\",\"title\":\"\u0627\u0644\u062e\u0628\u0631 \u0627\u0644\u0645\u0628\u0648\u0628\u0629\",\"link\":\"https:\\/\\/ads.gazette.example\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_mon.png\",\"type\":\"url\",\"cat\":3},{\"id\":\"22\",\"title\":\"\u0627\u0644\u0623\u0643\u062b\u0631 \u062a\u0641\u0627\u0639\u0644\u0627\",\"link\":\"TOP\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_top.png\",\"type\":\"category\",\"cat\":3},{\"id\":\"17\",\"title\":\"\u0645\u062d\u0631\u0643 \u0627\u0644\u0628\u062d\u062b\",\"link\":\"search\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_search.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"23\",\"title\":\"\u0627\u0644\u0645\u0648\u0627\u0636\u064a\u0639 \u0627\u0644\u0645\u062d\u0641\u0648\u0638\u0629\",\"link\":\"FAV\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_fav.png\",\"type\":\"category\",\"cat\":3},{\"id\":\"31\",\"title\":\"\u0625\u0635\u062f\u0627\u0631\u0627\u062a \u0627\u0644\u062e\u0628\u0631\",\"link\":\"http:\\/\\/www.gazette.example\\/ebooks\\/\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_book.png\",\"type\":\"url\",\"cat\":3},{\"id\":\"33\",\"title\":\"\u0627\u0644\u0625\u0634\u062a\u0631\u0627\u0643 \u0641\u064a \u0627\u0644\u062e\u0628\u0631\",\"link\":\"http:\\/\\/www.gazette.example\\/services\\/subscribe\\/\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_subs.png\",\"type\":\"url\",\"cat\":3},{\"id\":\"32\",\"title\":\"Media Kit\",\"link\":\"http:\\/\\/www.gazette.example\\/pictures\\/Media-Kit.pdf\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_mdk.png\",\"type\":\"url\",\"cat\":3},{\"id\":\"5\",\"title\":\"\u0627\u062e\u062a\u0628\u0631 \u0646\u0641\u0633\u0643\",\"link\":\"38027\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_tst.png\",\"type\":\"tag\",\"cat\":3},{\"id\":\"8\",\"title\":\"\u0627\u0646\u062a \u062a\u0633\u0623\u0644 \u0648\u0627\u0644\u062e\u0628\u064a\u0631 \u064a\u062c\u064a\u0628\",\"link\":\"26070\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_qa.png\",\"type\":\"tag\",\"cat\":3},{\"id\":\"16\",\"title\":\"\u0645\u0644\u0627\u062d\u0642 \u0627\u0644\u062e\u0628\u0631\",\"link\":\"sup\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_lln.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"24\",\"title\":\"\u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0627\u062c\u062a\u0645\u0627\u0639\u064a\u0629\",\"link\":\"social\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_net.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"25\",\"title\":\"\u0627\u062a\u0635\u0644 \u0628\u0646\u0627\",\"link\":\"contact\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_contact.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"30\",\"title\":\"\u0623\u0631\u0633\u0644 \u062e\u0628\u0631\",\"link\":\"desk@gazette.example\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_msg.png\",\"type\":\"email\",\"cat\":3},{\"id\":\"26\",\"title\":\"\u062e\u0627\u0631\u0637\u0629 \u0627\u0644\u0635\u062d\u064a\u0641\u0629\",\"link\":\"map\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_map.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"27\",\"title\":\"\u0639\u0646 \u0627\u0644\u062e\u0628\u0631\",\"link\":\"about\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_about.png\",\"type\":\"sys\",\"cat\":3},{\"id\":\"29\",\"title\":\"\u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a\",\"link\":\"settings\",\"image\":\"http:\\/\\/media.gazette.example\\/images\\/apps\\/ic_m_set.png\",\"type\":\"sys\",\"cat\":3}]]}";
        return parseMenu(data);
    }

    /**
     * Malformed JSON yields the default menu instead, while empty text yields null from Gson. This
     * calls getDefaultMenu, which calls back into this method, so the chain ends only while the
     * default literal parses.
     */
    public AppMenu parseMenu(String data) {
        AppMenu m = null;
        try {
            Gson gson = new Gson();
            m = gson.fromJson(data, AppMenu.class);
        } catch (JsonSyntaxException e1) {
            m = this.getDefaultMenu();
        }
        return m;
    }

    /**
     * A cached copy goes to onSuccess, and a missing or unparsable cache only gets onFinish. Only
     * a cached copy whose majales cache time is still fresh returns early; every other case goes
     * on to the request, so the handler can be answered twice. Offline without a cache, the
     * request's failure arrives after the first onFinish.
     */
    public void getMajalis(boolean reload, final TaskHandler handler) {
        boolean isCached = db.isCached("majales");
        if ((!MyApp.isOnline() || isCached) && !reload) {
            if (isCached) {
                String data = db.getCache("majales");
                Majalis m = parseMajalis(data);
                if (m != null) {
                    handler.onSuccess(m);
                }
                handler.onFinish();
            } else {
                handler.onFinish();
            }
            if (isCached && !MyApp.getUserSettings().isCacheExpire("majales")) {
                return;
            }
        }
        Request request = new Request.Builder()
                .url(apiURL.concat("majales"))
                .build();
        logRequest(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String data = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Majalis m = parseMajalis(data);
                            if (m != null) {
                                db.cachePage("majales", data);
                                // Fresh data is cached and its cache time renewed with 20, as for
                                // the menu.
                                MyApp.getUserSettings().updateCacheTime("majales", 20);
                                handler.onSuccess(m);
                            } else {
                                handler.onFailure();
                            }
                            handler.onFinish();
                        }
                    });
                } else {
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure();
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Returns null on malformed JSON.
     */
    public Majalis parseMajalis(String data) {
        Majalis m = null;
        try {
            Gson gson = new Gson();
            m = gson.fromJson(data, Majalis.class);
        } catch (JsonSyntaxException e1) {

        }
        return m;
    }

    /**
     * Sends this device's push HWID as did. A 402 message goes to onSuccess, as in getCategory.
     */
    public void getPushTags(Context ctx, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(apiURL.concat("push/tags")).newBuilder();
            urlBuilder.addQueryParameter("did", PushManager.getPushwooshHWID(ctx));
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String data = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Tags result = null;
                                try {
                                    Gson gson = new Gson();
                                    result = gson.fromJson(data, Tags.class);
                                } catch (JsonSyntaxException e) {

                                }
                                if (result != null) {
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else if (response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                        final String data = response.body().string();
                        final Object result = parseMessage(data);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    handler.onSuccess(result);
                                } else {
                                    handler.onFailure();
                                }
                                handler.onFinish();
                            }
                        });
                    } else {
                        response.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure();
                                handler.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    // pushwoosh methods
    public void pushStartup(Context context) {
        // Startup errors from the push library are swallowed so the rest of the method still runs.
        // The first call shows the opt-in dialog; after it has been answered, each later startup
        // re-registers when the news-notification setting is on.
        try {
            pushManager.onStartup(context);
        } catch (Exception e) {
            // push startup errors are ignored
        }
        if (!MyApp.getUserSettings().notificationAlertShown()) {
            pushNotificationsAlert(context);
        } else if (MyApp.getUserSettings().pushNewsNotification()) {
            registerPushNotifications(true, context);
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose yes or no, and either choice marks the
     * alert as shown so pushStartup does not ask again. Yes registers for pushes, calls
     * runNewsNotification and then opens the section picker; no only records the answer.
     */
    public void pushNotificationsAlert(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.enable_push_notification)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        registerPushNotifications(true, context);
                        MyApp.getUserSettings().setNotificationAlertShown();
                        MyApp.getUserSettings().runNewsNotification();
                        setupNotifications(context);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MyApp.getUserSettings().setNotificationAlertShown();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * false unregisters; true registers and also sets the library's multi-notification mode.
     */
    public void registerPushNotifications(boolean status, Context context) {
        if (!status) {
            pushManager.unregisterForPushNotifications();
        } else {
            pushManager.registerForPushNotifications();
            PushManager.setMultiNotificationMode(context);
        }
    }

    /**
     * Sends the tags through the push library. taskStarted maps to onStart, and each outcome maps
     * to onSuccess or onFailure followed by onFinish; on success, the map the library returns goes
     * to onSuccess as is.
     */
    public void saveTags(Map<String, Object> tags, final Context context, final TaskHandler handler) {
        PushManager.sendTags(context, tags, new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                handler.onStart();
            }
            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                handler.onSuccess(map);
                handler.onFinish();
            }
            @Override
            public void onSentTagsError(Exception e) {
                handler.onFailure();
                handler.onFinish();
            }
        });
    }

    /**
     * Sends the union of the new and the saved sections, so this call can add sections but not
     * drop them; saved a, b and new b, c send b, c, a. The caller's list is extended in place, and
     * the union is saved to settings only after the tags are sent.
     */
    public void saveSectionsTags(ArrayList<String> newItems, final Context context, final TaskHandler handler) {
        Map<String, Object> tags = new HashMap<>();
        if (MyApp.getUserSettings().getPushSections() != null) {
            Object[] currentItems = MyApp.getUserSettings().getPushSections().toArray();
            for (int i = 0; i < currentItems.length; i++) {
                if (!newItems.contains(currentItems[i].toString())) {
                    newItems.add(currentItems[i].toString());
                }
            }
        }
        tags.put("sections", newItems.toArray());
        final ArrayList<String> saveItems = newItems;
        PushManager.sendTags(context, tags, new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                handler.onStart();
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                MyApp.getUserSettings().setPushSections(saveItems);
                handler.onSuccess(map);
                handler.onFinish();
            }

            @Override
            public void onSentTagsError(Exception e) {
                handler.onFailure();
                handler.onFinish();
            }
        });
    }

    // Members methods
    public void checkSession(final TaskHandler handler) {
        // With no session id, or when offline, it returns without calling the handler at all.
        if (MyApp.getUserSettings().getSessionID() == null || !MyApp.isOnline()) {
            return;
        }
        // A HEAD request, because only the status code is used.
        Request request = new Request.Builder()
                .url(apiURL.concat("login/status"))
                .head()
                .build();
        logRequest(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final int status = response.code();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A 401 clears the stored session and reports false; any other status,
                        // server errors included, reports true.
                        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            MyApp.getUserSettings().clearSession();
                            handler.onSuccess(false);
                        } else {
                            handler.onSuccess(true);
                        }
                        handler.onFinish();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure();
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * The password is sent as its MD5 hex, along with the hashed device id. Success needs a 2xx
     * status and a user_id in the reply, and then the session, user and MD5 password are stored
     * for the cookie jar. Any HTTP reply, error statuses included, ends in onSuccess with true or
     * false; onFailure means only that the call itself failed.
     */
    public void login(final String user, final String password, final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            RequestBody formBody = new FormBody.Builder()
                    .add("user", user)
                    .add("pass", Utils.md5(password))
                    .add("did", MyApp.getHashedDeviceId())
                    .build();
            Request request = new Request.Builder()
                    .url(apiURL.concat("login"))
                    .post(formBody)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read for every status on the worker thread; on the main thread
                    // the response is then used only for isSuccessful, which needs no body.
                    final String data = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = false;
                            if (response.isSuccessful()) {
                                LoginInfo info = null;
                                Gson gson = new Gson();
                                try {
                                    info = gson.fromJson(data, LoginInfo.class);
                                } catch (JsonSyntaxException e) {

                                }
                                if (info != null && info.result.user_id != null) {
                                    MyApp.getUserSettings().saveSession(info.result.session_id, info.result.user_id, user, Utils.md5(password), info.result.user_email, info.result.user_photo);
                                    result = true;
                                }
                            }
                            handler.onSuccess(result);
                            handler.onFinish();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the user and device ids and hands the raw HTTP status code to onSuccess; nothing
     * stored locally is cleared here.
     */
    public void logout(final TaskHandler handler) {
        if (!MyApp.isOnline()) {
            handler.onFailure();
            handler.onFinish();
        } else {
            RequestBody formBody = new FormBody.Builder()
                    .add("uid", MyApp.getUserSettings().getUserID())
                    .add("did", MyApp.getHashedDeviceId())
                    .build();
            Request request = new Request.Builder()
                    .url(apiURL.concat("logout"))
                    .post(formBody)
                    .build();
            logRequest(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is closed at once, and code() stays readable afterwards because it
                    // is not part of the body.
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(response.code());
                            handler.onFinish();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure();
                            handler.onFinish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Ignores any cookies the server sets and builds the login cookies afresh from the current
     * settings for each request, so a login or logout takes effect on the next call.
     */
    private class myCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // add required cookies
            ArrayList<Cookie> cookies = new ArrayList<Cookie>();
            // Without a user id no cookies are sent at all; otherwise all six are sent together,
            // and the same list is returned whatever the URL.
            if (MyApp.getUserSettings().getUserID() != null) {
                cookies.add(newCookie("gid", "5"));
                cookies.add(newCookie("pass", MyApp.getUserSettings().getUserPass()));
                cookies.add(newCookie("uid", MyApp.getUserSettings().getUserID()));
                // The user name is URL-encoded because OkHttp rejects non-ASCII characters in
                // header values.
                cookies.add(newCookie("uname", Utils.URLEncode(MyApp.getUserSettings().getUserName())));
                cookies.add(newCookie("sid", MyApp.getUserSettings().getSessionID()));
                cookies.add(newCookie("did", MyApp.getHashedDeviceId()));
            }
            return cookies;
        }
    }

    /**
     * Added as an application interceptor, it replaces any User-Agent on every request with the
     * app's own before passing the request down the chain.
     */
    private class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request originalRequest = chain.request();
            final Request requestWithUserAgent = originalRequest.newBuilder().header("User-Agent", MyApp.getAppUserAgent()).build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Shows a multi-choice dialog of push sections. push_cats_ids and push_cats must be paired by
     * index, and checkedItems holds seven flags, so a saved section at index seven or beyond would
     * be out of range. OK sends the ticked list as the sections tag through the app's shared API
     * instance, replacing rather than merging as saveSectionsTags does, and does not write the
     * list back to settings.
     */
    public void setupNotifications(final Context context) {
        final ArrayList<String> selectedItems = new ArrayList<String>();
        final String[] vals = context.getResources().getStringArray(R.array.push_cats_ids);
        boolean[] checkedItems = {false, false, false, false, false, false, false};
        if (MyApp.getUserSettings().getPushSections() != null) {
            Object[] currentItems = MyApp.getUserSettings().getPushSections().toArray();
            for (int i = 0; i < currentItems.length; i++) {
                selectedItems.add(currentItems[i].toString());
            }
            for (int i = 0; i < vals.length; i++) {
                if (selectedItems.contains(vals[i])) {
                    checkedItems[i] = true;
                }
            }
        }
        String[] items = context.getResources().getStringArray(R.array.push_cats);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("حدد الأقسام التي ترغب ان تصلك منها التنبيهات")
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // The list follows the ticks as they happen, and remove drops one matching
                        // entry.
                        if (isChecked) {
                            selectedItems.add(vals[indexSelected]);
                        } else if (selectedItems.contains(vals[indexSelected])) {
                            selectedItems.remove(vals[indexSelected]);
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Map<String, Object> tags = generateSectionsTags(selectedItems);
                        MyApp.getAPI().saveTags(tags, context, new TaskHandler() {
                            @Override
                            public void onSuccess(Object result) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Wraps the list as an array under the sections key, the same tag name saveSectionsTags uses.
     */
    private Map<String, Object> generateSectionsTags(ArrayList<String> items) {
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.put("sections", items.toArray());
        return tags;
    }

    // request logging is disabled
    private void logRequest(Request request) {
    }
}
