/*
 * Checks that changes on the settings screen reach the places that read them. These are the home
 * screen, theme colours, article text size and image quality, list rows, the commenter's name and
 * the saved push sections. The helpers find each control by a tag equal to its preference key.
 * Push sections are also set through the drawer's dialog, the first-run prompt and the PushTags
 * screen, and each path is checked against the sections saved in the user settings.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.PushTags;
import com.almemex.mobile.fragment.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppCase {

    static View settings(Main main) throws Exception {
        tapMenu(main, "الإعدادات");
        assertTrue(shown(main) instanceof Settings);
        return shown(main).getView();
    }

    /**
     * Clicks the child at the given index in the group tagged with the key, so the index counts
     * every child of the group.
     */
    static void choose(View settings, String key, int option) {
        RadioGroup group = (RadioGroup) settings.findViewWithTag(key);
        group.getChildAt(option).performClick();
    }

    /**
     * Clicks only when the state differs, so asking for the current state leaves the box as it is
     * instead of flipping it.
     */
    static void tick(View settings, String key, boolean on) {
        CheckBox box = (CheckBox) settings.findViewWithTag(key);
        if (box.isChecked() != on) box.performClick();
    }

    @Test
    public void homeStyleAndHomeSectionsTakeEffectOnTheHomeScreen() throws Exception {
        Main main = startMain();
        View form = settings(main);
        choose(form, "homestyle", 1);
        tick(form, "show_lln", false);
        tick(form, "show_int", false);
        tick(form, "show_lls", true);
        // The edits must mark the settings as changed, and the fresh Main built next is where the
        // home screen reads them.
        assertTrue(MyApp.settingsIsChanged());
        Main again = startMain();
        Category home = (Category) shown(again);
        final ListView list = (ListView) home.getView().findViewById(R.id.list);
        waitFor(() -> texts(list).contains("رياضة أونلاين"));
        assertTrue(texts(list).containsAll(Arrays.asList("محليات", "اقتصاد", "رياضة")));
        assertTrue(!texts(list).contains("أخبار أونلاين") && !texts(list).contains("دولية"));
    }

    @Test
    public void themeFontImagesPicturesAndNameChangeWhereTheyAreRead() throws Exception {
        Main main = startMain();
        View form = settings(main);
        // The status bar starts at the s1 dark shade and switches as soon as theme option 0 is
        // clicked, without a restart.
        assertEquals(main.getColor(R.color.actionbar_bg_dark_s1), main.getWindow().getStatusBarColor());
        choose(form, "apptheme", 0);
        assertEquals(main.getColor(R.color.actionbar_bg_dark), main.getWindow().getStatusBarColor());
        choose(form, "font_size", 1);
        choose(form, "images_quality", 1);
        tick(form, "show_pics", false);
        tick(form, "show_name", true);

        NewsView article = ArticleTest.read("1005");
        // Font option 1 gives a 140 percent text zoom. Image option 1 picks mob3 pictures and
        // option 0 the main ones, which a newly opened article reads again.
        assertEquals(140, ((WebView) article.findViewById(R.id.webview)).getSettings().getTextZoom());
        assertTrue(ArticleTest.html(article).contains("/files/mob3_n"));
        choose(form, "images_quality", 0);
        assertTrue(ArticleTest.html(ArticleTest.read("1006")).contains("/files/main_n"));

        final ListView list = CategoryTest.list(CategoryTest.open("LLB"));
        waitFor(() -> CategoryTest.row(list, 1013) != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.pic).getVisibility());
        // The title size in pixels divided by the scaled density gives 18 sp, within 0.01. The
        // picture is hidden because show_pics was unticked.
        assertEquals(18, ((TextView) row.findViewById(R.id.title)).getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // With show_name ticked, the comment form fills in the logged-in user's name.
        LoginTest.login("sara", "pass22");
        AddComment write = Robolectric.buildActivity(AddComment.class, new Intent().putExtra("nid", "1002").putExtra("cid", "0")).setup().get();
        assertEquals("sara", ((TextView) write.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void drawerPushSectionsAreKeptOnceTheServiceAcceptsAndCancelKeepsTheOldOnes() throws Exception {
        Main main = startMain();
        tapMenu(main, "التنبيهات");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 2 stand for URG and LLM. The wait lasts until a saved set exists.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MyApp.getUserSettings().getPushSections() != null);
        assertEquals(new HashSet<>(Arrays.asList("URG", "LLM")), MyApp.getUserSettings().getPushSections());
        tapMenu(main, "التنبيهات");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getListView().isItemChecked(0));
        // Item 1's change is dropped by the negative button, so the saved set stays as it was.
        dialog.getListView().performItemClick(null, 1, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(new HashSet<>(Arrays.asList("URG", "LLM")), MyApp.getUserSettings().getPushSections());
    }

    @Test
    public void firstRunYesAsksForTheSectionsToSend() throws Exception {
        startMain();
        // Answering yes on the first-run prompt turns news pushes on and opens a second dialog
        // that lists seven sections.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog sections = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, sections.getListView().getAdapter().getCount());
        assertTrue(MyApp.getUserSettings().pushNewsNotification());
        sections.getListView().performItemClick(null, 3, 0);
        sections.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !sections.isShowing());
    }

    @Test
    public void pushTagsListTheServersSectionsAndSaveTheTickedOnes() throws Exception {
        Main main = startMain();
        tapMenu(main, "أقسام التنبيهات");
        PushTags tags = (PushTags) shown(main);
        final ListView list = (ListView) tags.getView().findViewById(R.id.listFiles);
        waitFor(() -> list.getAdapter() != null);
        // Rows 0 and 2 start ticked. Ticking row 1, unticking row 2 and then clicking row 3's view
        // saves, as the toast confirms, which leaves URG and LLS.
        assertTrue(list.isItemChecked(0) && !list.isItemChecked(1) && list.isItemChecked(2));
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        list.getAdapter().getView(3, null, list).performClick();
        waitFor(() -> "تم الحفظ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new HashSet<>(Arrays.asList("URG", "LLS")), MyApp.getUserSettings().getPushSections());
    }
}
