/*
 * Robolectric tests drive the app's three home-screen widgets and its DashClock extension against
 * the server and helpers inherited from AppCase, checking what they show and which activity a tap
 * starts. Collection widgets are read through rows, which runs a RemoteViewsService's factory as a
 * launcher would and inflates each row. tap pulls a row's fill-in intent and broadcasts it to the
 * provider, and started then takes the activity that tap launched. Single-view widgets are read
 * from the shadow widget manager, where an update shows as a new view object. dashClock binds the
 * extension to a host that records each publish in a list.
 */
package com.almemex.mobile;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.almemex.mobile.widget.GridWidgetProvider;
import com.almemex.mobile.widget.GridWidgetService;
import com.almemex.mobile.widget.NewsWidgetProvider;
import com.almemex.mobile.widget.NewsWidgetService;
import com.almemex.mobile.widget.OnlineWidgetProvider;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppCase {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager creates widgets and hands back the view currently drawn for an id.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** The rows that the collection widget's service gives, as the launcher asks for them. */
    List<View> rows(Class<? extends RemoteViewsService> service) {
        // The factory is asked for with an empty intent, so it gets no widget id extra.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service).create().get().onGetViewFactory(new Intent());
        factory.onCreate();
        // The loop reads getCount only after both calls, in the order a launcher makes them, so it
        // counts loaded data.
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            try {
                // as a collection's adapter marks the rows it loads
                RemoteViews.class.getMethod("addFlags", int.class).invoke(row, 2);
            } catch (ReflectiveOperationException e) {
                // A missing method or a failing call fails the test instead of leaving the row
                // unmarked.
                throw new AssertionError(e);
            }
            // Inflates the row with no parent, as a free-standing view the test can search and
            // tap.
            rows.add(row.apply(app, null));
        }
        return rows;
    }

    /** Taps a collection row: its fill-in intent on the widget's template, as the launcher sends it. */
    void tap(View row, Class<?> provider, String action) throws Exception {
        // The row keeps its fill-in data as a tag under the platform's internal fillInIntent id,
        // and the Intent itself sits in the tag object's private mFillIntent field.
        Object response = row.getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        java.lang.reflect.Field intent = response.getClass().getDeclaredField("mFillIntent");
        intent.setAccessible(true);
        Intent fillIn = (Intent) intent.get(response);
        // The fill-in extras go onto an explicit broadcast to the provider with the template's
        // action, as a launcher merges the two.
        app.sendBroadcast(new Intent(app, provider).setAction(action).putExtras(fillIn));
        // Lets the provider handle the broadcast before the caller looks for a started activity.
        waitForIdle();
    }

    static void waitForIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the next started activity off the queue, so every assert reads what the tap
     * just before it launched.
     */
    Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newsWidgetStacksFiveLatestNewsThatOpenTheirArticle() throws Exception {
        widgets.createWidget(NewsWidgetProvider.class, R.layout.news_widget_layout);
        // The rows are rebuilt on every poll until the service yields any, then read once more for
        // the asserts.
        waitFor(() -> !rows(NewsWidgetService.class).isEmpty());
        List<View> rows = rows(NewsWidgetService.class);
        assertEquals(5, rows.size());
        assertEquals("أخبار أونلاين يدعم الجامعة 1", ((TextView) rows.get(0).findViewById(R.id.txt_title)).getText().toString());
        tap(rows.get(2), NewsWidgetProvider.class, NewsWidgetProvider.VIEW_ACTION);
        Intent open = started();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        // Row index 2 carries id 1003; with the grid's index 9 giving 1010 and the first article
        // 1001, the data numbers row i as 1001 + i.
        assertEquals("1003", open.getStringExtra("id"));
    }

    @Test
    public void gridWidgetShowsTenNewsWithPicturesThatOpenTheArticleAndRefreshes() throws Exception {
        // With recreation on, each update builds a new view object, so comparing views by identity
        // tells whether an update landed.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        final int id = widgets.createWidget(GridWidgetProvider.class, R.layout.grid_widget_layout);
        // The refresh button has a click listener only once the provider has drawn its update.
        waitFor(() -> widgets.getViewFor(id).findViewById(R.id.button_refresh).hasOnClickListeners());
        List<View> rows = rows(GridWidgetService.class);
        assertEquals(10, rows.size());
        // A BitmapDrawable on the last of the ten rows shows the pictures loaded down to the end
        // of the list.
        assertTrue(((ImageView) rows.get(9).findViewById(R.id.img_news)).getDrawable() instanceof BitmapDrawable);
        tap(rows.get(9), GridWidgetProvider.class, GridWidgetProvider.VIEW_ACTION);
        assertEquals("1010", started().getStringExtra("id"));
        View before = widgets.getViewFor(id);
        before.findViewById(R.id.button_refresh).performClick();
        // A click on refresh must lead to a new view for the same widget id.
        waitFor(() -> widgets.getViewFor(id) != before);
    }

    @Test
    public void onlineWidgetShowsTheLatestNewsRefreshesAndOpensItOrTheOnlineNews() throws Exception {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        final int id = widgets.createWidget(OnlineWidgetProvider.class, R.layout.onlinewidget);
        waitFor(() -> ((ImageView) widgets.getViewFor(id).findViewById(R.id.img_news)).getDrawable() instanceof BitmapDrawable);
        View widget = widgets.getViewFor(id);
        assertEquals("أخبار أونلاين يدعم الجامعة 1", ((TextView) widget.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("قبل 10 دقيقة", ((TextView) widget.findViewById(R.id.txt_time)).getText().toString());
        widget.findViewById(R.id.openNews).performClick();
        assertEquals("1001", started().getStringExtra("id"));
        widget.findViewById(R.id.goOnline).performClick();
        assertEquals("LLN", started().getStringExtra("cid"));
        widget.findViewById(R.id.Refresh).performClick();
        // A new view alone is not enough: the progress bar must also be gone, so the refresh has
        // finished.
        waitFor(() -> widgets.getViewFor(id) != widget && widgets.getViewFor(id).findViewById(R.id.prg).getVisibility() == View.GONE);

        // commit writes the preference at once, so the update below already reads auto_refresh as
        // false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_refresh", false).commit();
        Thread.sleep(300);
        waitFor(() -> true);
        View drawn = widgets.getViewFor(id);
        // An update broadcast sent straight to the provider stands in for the periodic one.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        Thread.sleep(300);
        waitFor(() -> true);
        // With auto_refresh off, the update must not redraw, so the very same view is still shown.
        assertSame(drawn, widgets.getViewFor(id));
    }

    @Test
    public void twoOnlineWidgetsKeepEachTheirRefreshAndArticle() throws Exception {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        final int[] ids = widgets.createWidgets(OnlineWidgetProvider.class, R.layout.onlinewidget, 2);
        // Both widgets must be drawn before either is tapped, so each tap acts on its own widget.
        waitFor(() -> ((ImageView) widgets.getViewFor(ids[0]).findViewById(R.id.img_news)).getDrawable() instanceof BitmapDrawable
                && ((TextView) widgets.getViewFor(ids[1]).findViewById(R.id.txt_title)).getText().length() > 0);
        final View first = widgets.getViewFor(ids[0]);
        first.findViewById(R.id.openNews).performClick();
        assertEquals("1001", started().getStringExtra("id"));
        widgets.getViewFor(ids[1]).findViewById(R.id.goOnline).performClick();
        assertEquals("LLN", started().getStringExtra("cid"));
        first.findViewById(R.id.Refresh).performClick();
        // Only the first widget's refresh was clicked, so the wait is on its view alone.
        waitFor(() -> widgets.getViewFor(ids[0]) != first);
    }

    @Test
    public void anEmptyLatestListShowsTheErrorOnTheDashClockAndLeavesTheOnlineWidgetUp() throws Exception {
        restartWith(data -> {
            // The loop runs backwards so that removing item i leaves the unvisited items 0 to i-1
            // where they were.
            for (int i = data.getAsJsonArray("news").size() - 1; i >= 0; i--) {
                if (data.getAsJsonArray("news").get(i).getAsJsonObject().get("cat").getAsString().equals("LLN")) data.getAsJsonArray("news").remove(i);
            }
        });
        final List<ExtensionData> published = new ArrayList<>();
        dashClock(published).onUpdate(1);
        waitFor(() -> published.size() == 1);
        // With every LLN item gone, the extension publishes the loading error as its body.
        assertEquals(app.getString(R.string.error_loading), published.get(0).expandedBody());
        final int id = widgets.createWidget(OnlineWidgetProvider.class, R.layout.onlinewidget);
        Thread.sleep(300);
        // The widget must still get a view after the same empty list.
        waitFor(() -> widgets.getViewFor(id) != null);
    }

    @Test
    public void dashClockPublishesTheLatestNewsOrTheError() throws Exception {
        final List<ExtensionData> published = new ArrayList<>();
        IExtension binder = dashClock(published);
        binder.onUpdate(1);
        waitFor(() -> published.size() == 1);
        assertEquals("أخبار أونلاين يدعم الجامعة 1", published.get(0).expandedBody());
        assertEquals("قبل 10 دقيقة", published.get(0).expandedTitle());
        Intent click = published.get(0).clickIntent();
        assertEquals(NewsView.class.getName(), click.getComponent().getClassName());
        // The click intent opens NewsView on the latest article, id 1001.
        assertEquals("1001", click.getStringExtra("id"));
        // With the server stopped, the next update fails and must publish the error in place of
        // news.
        server.stop();
        binder.onUpdate(1);
        waitFor(() -> published.size() == 2);
        assertEquals(app.getString(R.string.error_loading), published.get(1).expandedBody());
    }

    /** The DashClock extension as its host binds it, publishing into the list. */
    static IExtension dashClock(final List<ExtensionData> published) throws Exception {
        // Only publishUpdate matters to these tests; the other host calls are accepted and
        // ignored.
        IExtensionHost host = new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            public void addWatchContentUris(String[] uris) {
            }

            public void setUpdateWhenScreenOn(boolean on) {
            }

            public void removeAllWatchContentUris() {
            }
        };
        AlmemexDashClockExtension extension = Robolectric.buildService(AlmemexDashClockExtension.class).create().get();
        IExtension binder = IExtension.Stub.asInterface(extension.onBind(new Intent()));
        // onInitialize hands the extension its host and must come before onUpdate, since publishes
        // go to that host.
        binder.onInitialize(host, false);
        return binder;
    }
}
