/*
 * Covers the PDF edition, the supplements and the viewer activity. Tests open the page list from
 * the main activity and click rows whose model items carry a title and a link. They then build the
 * ShowPDF activity from the intent the main activity started and read its page pictures back from
 * the view tree. Login, the issue date held by the API object and edits to the server's data
 * through restartWith change what the lists hold.
 */
package com.almemex.mobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.Pdf;
import com.almemex.mobile.fragment.Supplements;
import com.almemex.mobile.fragment.Tabs;
import com.almemex.mobile.model.PDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfTest extends AppCase {

    /**
     * Returns the page list once its texts include the twentieth page, taken as the sign that the
     * list has filled.
     */
    static ListView pages(Main main) throws Exception {
        final ListView list = (ListView) shown(main).getView().findViewById(R.id.listFiles);
        waitFor(() -> texts(list).contains("الصفحة 20"));
        return list;
    }

    /**
     * Clicks the first page item with an exact title and returns that item so callers can check
     * its link. No match fails the test with the title.
     */
    static PDF.Page page(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PDF.Page && ((PDF.Page) item).title.equals(title)) {
                list.performItemClick(null, i, 0);
                return (PDF.Page) item;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void pagesListBySectionAndOpenInsideOrOutsideTheApp() throws Exception {
        Main main = startMain();
        main.showPDF(null);
        ListView list = pages(main);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("محليات", "رياضة", "الصفحة 1")));
        // The subtitle formats the issue number and the API's issue date with dashes turned into
        // slashes, so d-m-y becomes d/m/y.
        assertEquals(String.format(main.getString(R.string.issue), "5012", MyApp.getAPI().getIssueDate().replace('-', '/')), main.getActionBar().getSubtitle().toString());
        page(list, "الصفحة 1");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowPDF.class.getName(), open.getComponent().getClassName());
        // A page whose link is a web address starts a viewer on that address instead of ShowPDF.
        page(list, "موقع الرياضة");
        assertEquals("http://sport.example/page.html", shadowOf(main).getNextStartedActivity().getDataString());

        // The same intent built into ShowPDF must show two pages. The first is portrait with
        // height over width of 400/300, about 1.33, and the second is landscape at 0.75, each
        // within 0.01.
        List<Bitmap> shown = pdfPages(Robolectric.buildActivity(ShowPDF.class, open).setup().get(), 2);
        assertEquals(400 / 300f, shown.get(0).getHeight() / (float) shown.get(0).getWidth(), 0.01f);
        assertEquals(300 / 400f, shown.get(1).getHeight() / (float) shown.get(1).getWidth(), 0.01f);

        // Pointing the url extra at a PNG file instead of a PDF makes the viewer show the loading
        // error text.
        open.putExtra("url", server.apiUrl().replace("/api/", "/files/n1.png"));
        final ShowPDF notPdf = Robolectric.buildActivity(ShowPDF.class, open).setup().get();
        waitForText(notPdf.findViewById(android.R.id.content), notPdf.getString(R.string.loading_error));
    }

    /** Waits until ShowPDF shows that many pages, and nothing else, and gives their pictures. */
    static List<Bitmap> pdfPages(ShowPDF pdf, final int count) throws Exception {
        // The pages sit two levels below the content frame. The wait needs the exact count with an
        // ImageView first, so any other view in that slot keeps it waiting; each page's drawable
        // is then cast to a BitmapDrawable.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        waitFor(() -> pages.getChildCount() == count && pages.getChildAt(0) instanceof ImageView);
        List<Bitmap> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap());
        }
        return out;
    }

    @Test
    public void aPageThatNeedsALoginOpensAfterARightLogin() throws Exception {
        Main main = startMain();
        main.showPDF(null);
        ListView list = pages(main);
        // Before login the second page's link carries app=loginerror. After a correct login the
        // list is rebuilt, and that page's link ends in the real file path.
        assertTrue(page(list, "الصفحة 2").link.contains("app=loginerror"));
        LoginTest.fillLogin("sara", "pass22");
        final ListView again = (ListView) shown(main).getView().findViewById(R.id.listFiles);
        waitFor(() -> {
            for (int i = 0; i < again.getAdapter().getCount(); i++) {
                Object item = again.getAdapter().getItem(i);
                if (item instanceof PDF.Page && ((PDF.Page) item).link.endsWith("/files/page2.pdf")) return true;
            }
            return false;
        });
        // The user info layout becomes visible once the user is logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.uinfolayout).getVisibility());
        page(again, "الصفحة 2");
        pdfPages(Robolectric.buildActivity(ShowPDF.class, shadowOf(main).getNextStartedActivity()).setup().get(), 1);
    }

    @Test
    public void lastSaturdaysIssueAndThePrintEditionTabs() throws Exception {
        Main main = startMain();
        main.openView(item("cls", "pdf"));
        pages(main);
        // Steps back one day at a time until Saturday and stays on today if it already is one; on
        // a Tuesday it goes back three days. Calendar.MONTH counts from 0, hence the plus one in
        // the expected subtitle.
        GregorianCalendar sat = new GregorianCalendar();
        while (sat.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) sat.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(String.format("عدد %d-%d-%d", sat.get(Calendar.DAY_OF_MONTH), sat.get(Calendar.MONTH) + 1, sat.get(Calendar.YEAR)), main.getActionBar().getSubtitle().toString());
        main.showIssue(null);
        Tabs tabs = (Tabs) shown(main);
        // The print edition opens as six tabs, and the sixth is titled محليات.
        assertEquals(6, tabs.mViewPager.getAdapter().getCount());
        assertEquals("محليات", tabs.mViewPager.getAdapter().getPageTitle(5));
    }

    /**
     * Builds a drawer menu item without the server, using the link as its title too.
     */
    static com.almemex.mobile.model.AppMenu.MenuItem item(String link, String type) {
        com.almemex.mobile.model.AppMenu.MenuItem item = new com.almemex.mobile.model.AppMenu.MenuItem();
        item.link = link;
        item.type = type;
        item.title = link;
        return item;
    }

    @Test
    public void supplementsListCategoriesWhoseIssuesOpenAsTextOrPdf() throws Exception {
        Main main = startMain();
        final GridView cats = supplements(main);
        // The grid stops at ten categories: ملحق 10 is among those left out while ملحق 11 is
        // shown.
        assertEquals(10, cats.getAdapter().getCount());
        assertTrue(!texts(cats).contains("ملحق 10") && texts(cats).contains("ملحق 11"));
        cats.performItemClick(null, 0, 0);
        final GridView issues = (GridView) shown(main).getView().findViewById(R.id.lstSup);
        waitFor(() -> issues.getAdapter() != null && issues.getAdapter().getCount() == 3);
        assertEquals(View.GONE, issues.getAdapter().getView(2, null, issues).findViewById(R.id.btn_txt).getVisibility());
        // Clicking an issue opens its text as a category screen and sets the API's issue date to
        // that issue's date. The PDF button of the next issue then opens the PDF list with another
        // date.
        issues.performItemClick(null, 0, 0);
        assertEquals(Category.class, shown(main).getClass());
        assertEquals("3-1-2026", MyApp.getAPI().getIssueDate());
        final ListView text = (ListView) shown(main).getView().findViewById(R.id.list);
        waitForText(text, "ملحق الأسرة يعلن الميزانية 1");
        // Popping the back stack returns to the issues grid, so the second issue's button can be
        // clicked.
        main.getSupportFragmentManager().popBackStackImmediate();
        issues.getAdapter().getView(1, null, issues).findViewById(R.id.btn_pdf).performClick();
        assertEquals(Pdf.class, shown(main).getClass());
        assertEquals("3-2-2026", MyApp.getAPI().getIssueDate());
    }

    @Test
    public void fewerThanTenSupplementsAreAllListed() throws Exception {
        // Removing at index 3 until three remain keeps only the first three supplements, and all
        // of them must be listed.
        restartWith(data -> {
            while (data.getAsJsonArray("supplements").size() > 3) data.getAsJsonArray("supplements").remove(3);
        });
        Main main = startMain();
        assertEquals(3, supplements(main).getAdapter().getCount());
    }

    /** The supplements' categories from the drawer, once they have loaded. */
    static GridView supplements(Main main) throws Exception {
        // Returns as soon as the grid has an adapter, which may not yet say how many categories it
        // holds.
        tapMenu(main, "ملاحق الخبر");
        final GridView cats = (GridView) shown(main).getView().findViewById(R.id.lstSup);
        waitFor(() -> cats.getAdapter() != null);
        return cats;
    }

    @Test
    public void aSubscribersSupplementShowsTheServersMessageWithItsSubscribeButton() throws Exception {
        Main main = startMain();
        final GridView cats = supplements(main);
        // The second category is for subscribers. Its screen shows the server's message, and its
        // action button starts InAppView.
        cats.performItemClick(null, 1, 0);
        final View screen = shown(main).getView();
        waitFor(() -> screen.findViewById(R.id.plusMessage).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen).contains("هذا الملحق متاح للمشتركين فقط"));
        screen.findViewById(R.id.btnAction).performClick();
        assertEquals(InAppView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
