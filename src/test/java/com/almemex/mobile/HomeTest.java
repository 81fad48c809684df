/*
 * Tests for Main's home screen in its two styles: the default tabs home, whose pages load only
 * when first shown, and the section list home chosen by setting the "homestyle" preference to "1".
 * Main is started through AppCase, and the tests read the visible texts and the fragment currently
 * shown. position finds a section header or supplement in the home list by title, so its row can
 * be built with getView and clicked.
 */
package com.almemex.mobile;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.Pdf;
import com.almemex.mobile.fragment.Tabs;
import com.almemex.mobile.model.HeaderItem;
import com.almemex.mobile.model.Sup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppCase {

    @Test
    public void tabsHomeLoadsAPageOnlyWhenItIsFirstShown() throws Exception {
        Main main = startMain();
        View content = main.findViewById(R.id.content_frame);
        waitForText(content, "آخر الأخبار يعلن الميزانية 1");
        // Only the page shown at start has loaded; the page at tab 0 has not loaded yet, so its
        // headline is missing.
        assertFalse(texts(content).contains("محليات يدعم الجامعة 1"));
        Tabs tabs = (Tabs) shown(main);
        // Selecting tab 0 is what loads its page, after which its headline and the issue number
        // appear.
        tabs.mViewPager.setCurrentItem(0);
        waitForText(content, "محليات يدعم الجامعة 1");
        waitForText(content, "العدد 5012");
    }

    @Test
    public void tabsPagesGoWithTheTabsWhenAnotherScreenReplacesThem() throws Exception {
        Main main = startMain();
        waitForText(main.findViewById(R.id.content_frame), "آخر الأخبار يعلن الميزانية 1");
        tapMenu(main, "اقتصاد");
        // After a drawer item replaces the tabs, the fragment manager holds only the new screen,
        // so the tab pages were removed with the tabs.
        assertEquals("[" + shown(main) + "]", main.getSupportFragmentManager().getFragments().toString());
    }

    @Test
    public void categoryHomeShowsSliderVideosAndSectionsThatOpenTheirScreens() throws Exception {
        // Set before startMain so Main chooses the section list home, and commit() makes the write
        // take effect at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("homestyle", "1").commit();
        Main main = startMain();
        View content = main.findViewById(R.id.content_frame);
        waitForText(content, "أخبار أونلاين يدعم الجامعة 1");
        assertTrue(texts(content).contains("فيديو يستعد لـ المستشفى 1"));
        ListView list = (ListView) content.findViewById(R.id.list);
        // A section header row opens a category screen whose "page" argument is the section code.
        list.getAdapter().getView(position(list, "محليات"), null, list).performClick();
        assertEquals("LOC", shown(main).getArguments().getString("page"));

        // Each pass starts a new Main: clicking a supplement row opens a Category screen and its
        // PDF button opens a Pdf screen.
        for (boolean pdfButton : new boolean[]{false, true}) {
            main = startMain();
            final ListView home = (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.list);
            // position returns -1 until the home list has loaded the supplement, so the wait lasts
            // until the supplement is in the list.
            waitFor(() -> position(home, "ملحق الأسرة") > 0);
            View row = home.getAdapter().getView(position(home, "ملحق الأسرة"), null, home);
            (pdfButton ? row.findViewById(R.id.btn_pdf) : row).performClick();
            assertEquals(pdfButton ? Pdf.class : Category.class, shown(main).getClass());
        }
    }

    /** The list position of a section header or a supplement with that title. */
    private static int position(ListView list, String title) {
        // Section headers are plain strings and match by equals, supplements match by name, and -1
        // means no item matched.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (title.equals(item) || item instanceof Sup.Supplement && ((Sup.Supplement) item).name.equals(title)) {
                return i;
            }
        }
        return -1;
    }
}
