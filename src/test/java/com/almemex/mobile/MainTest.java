package com.almemex.mobile;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppCase {

    @Test
    public void startShowsTheServersMenuAndHomeNews() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.drawer);
        waitFor(() -> drawer.getAdapter().getCount() > 10);
        List<String> menu = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            menu.add(String.valueOf(drawer.getAdapter().getItem(i) instanceof com.almemex.mobile.model.AppMenu.MenuItem
                    ? ((com.almemex.mobile.model.AppMenu.MenuItem) drawer.getAdapter().getItem(i)).title : ""));
        }
        assertTrue(menu.toString(), menu.contains("المجالس"));
        waitFor(() -> texts(main.findViewById(R.id.content_frame)).contains("آخر الأخبار يعلن الميزانية 1"));
    }
}
