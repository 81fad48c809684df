package com.almemex.mobile;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.model.AppMenu;

import com.almemex.mobile.server.Services;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import newsapi.NewsServer;

/**
 * Runs the app against the stand-in news server: the server starts before each test and the app's
 * API base points at it before the app's first request.
 */
public abstract class AppCase {
    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = new NewsServer(new File("stubs/server")).start();
        Services.apiURL = server.apiUrl();
        // a device always has an ANDROID_ID; Robolectric's starts empty
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7d3b4c60");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in server on a copy of its data as the test changes it, as another day's server may answer. */
    protected void restartWith(Consumer<JsonObject> change) throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File dir = Files.createTempDirectory("newsapi").toFile();
        Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new NewsServer(dir).start();
        Services.apiURL = server.apiUrl();
    }

    /** Sends a comment to the server as another reader would. */
    protected void commentOn(int nid) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.apiUrl() + "send/comment").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("nid=" + nid + "&replyto=0&mask=1&text=hello").getBytes("UTF-8"));
        assertEquals(200, conn.getResponseCode());
    }

    /** Starts Main as the launcher does and waits for the drawer menu. */
    public static Main startMain() throws Exception {
        return startMain(new Intent());
    }

    public static Main startMain(Intent intent) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.drawer);
        waitFor(() -> drawer.getAdapter().getCount() > 1);
        return main;
    }

    /** The fragment that fills the activity's content frame. */
    public static Fragment shown(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the drawer's menu item with that title, once the screen shown has loaded, as a reader would. */
    public static void tapMenu(Main main, String title) throws Exception {
        settle(main.findViewById(R.id.content_frame));
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof AppMenu.MenuItem && ((AppMenu.MenuItem) item).title.equals(title)) {
                drawer.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Waits, three seconds at most, until no loading spinner shows under the view. */
    static void settle(final View view) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && spinning(view)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static boolean spinning(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getId() == R.id.loadingLayout) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the view shows the text. */
    public static void waitForText(final View view, final String text) throws Exception {
        try {
            waitFor(() -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(view));
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A list item's title field, or the item as text. */
    public static String title(Object item) {
        for (String field : new String[]{"title", "name"}) {
            try {
                return String.valueOf(item.getClass().getField(field).get(item));
            } catch (ReflectiveOperationException | RuntimeException e) {
                // try the next field
            }
        }
        return String.valueOf(item);
    }

    /** The texts of every visible TextView under the view, and the titles of its lists' items. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.add(title(adapter.getItem(i)));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
