/*
 * Taps each drawer entry of the server's menu in turn and checks what it opens. Most entries
 * replace the fragment inside Main with a screen class. Some start another activity, checked
 * through the shadow's next started activity, and one opens a dialog of push sections.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.Intent;

import com.almemex.mobile.fragment.AlmemexPages;
import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.Fav;
import com.almemex.mobile.fragment.Gallery;
import com.almemex.mobile.fragment.Majales;
import com.almemex.mobile.fragment.Pdf;
import com.almemex.mobile.fragment.PushTags;
import com.almemex.mobile.fragment.Settings;
import com.almemex.mobile.fragment.Supplements;
import com.almemex.mobile.fragment.Tabs;
import com.almemex.mobile.fragment.Webpage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppCase {

    @Test
    public void eachDrawerItemTypeOpensItsScreen() throws Exception {
        Main main = startMain();
        // A LinkedHashMap keeps insertion order, so the entries are tapped in the order listed.
        // Each failure message names the entry that failed.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("أخبار أونلاين", Tabs.class);
        screens.put("اقتصاد", Category.class);
        screens.put("اختبر نفسك", Category.class);
        screens.put("صور الخبر", Gallery.class);
        screens.put("المجالس", Majales.class);
        screens.put("الصفحات المصورة", Pdf.class);
        screens.put("المواضيع المحفوظة", Fav.class);
        screens.put("ملاحق الخبر", Supplements.class);
        screens.put("محرك البحث", Webpage.class);
        screens.put("الشبكات الاجتماعية", AlmemexPages.class);
        screens.put("أقسام التنبيهات", PushTags.class);
        screens.put("الإعدادات", Settings.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            tapMenu(main, screen.getKey());
            assertEquals(screen.getKey(), screen.getValue(), shown(main).getClass());
        }
        tapMenu(main, "اختبر نفسك");
        // This entry opens a category screen whose page argument carries the tag id.
        assertEquals("TAG=55", shown(main).getArguments().getString("page"));

        tapMenu(main, "بورتريه");
        // This entry is an article, so it starts NewsView with the article id instead of swapping
        // the fragment.
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsView.class.getName(), news.getComponent().getClassName());
        assertEquals("1003", news.getStringExtra("id"));
        tapMenu(main, "موقع الخبر");
        assertEquals("http://www.dailypaper.example/", shadowOf(main).getNextStartedActivity().getDataString());
        tapMenu(main, "أرسل خبر");
        // The send-news entry starts a chooser, and the mail intent wrapped in its EXTRA_INTENT
        // holds the desk address as the scheme-specific part.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("desk@dailypaper.example", mail.getData().getSchemeSpecificPart());
        // Clearing recorded dialogs makes sure the latest dialog is the one this tap opens, which
        // must show three sections.
        ShadowAlertDialog.reset();
        tapMenu(main, "التنبيهات");
        AlertDialog sections = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sections.isShowing());
        assertEquals(3, sections.getListView().getAdapter().getCount());
    }
}
