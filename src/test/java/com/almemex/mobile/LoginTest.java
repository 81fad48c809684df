/*
 * Tests sign-in, sign-out and session handling: the drawer's login dialog, the signed-in panel and
 * the cookies set for the account page, a session dropped at startup when the server no longer
 * knows it, and favourites that need a login. login signs in directly through MyApp.getAPI(),
 * while fillLogin fills in and submits the login dialog that is showing. Session state is read
 * from MyApp.getUserSettings(), so a null session id means signed out.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.fragment.Fav;
import com.almemex.mobile.server.Services;
import com.almemex.mobile.utils.TaskHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import newsapi.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppCase {

    /** Signs in through the app's own login request. */
    static void login(String user, String password) throws Exception {
        // success is set in onFinish, so the wait ends when the request finishes, and isUserLogin
        // then tells whether the sign-in worked.
        final TaskHandler done = new TaskHandler() {
            @Override
            public void onFinish() {
                success = true;
            }
        };
        MyApp.getAPI().login(user, password, done);
        waitFor(() -> done.success);
        assertTrue(MyApp.isUserLogin());
    }

    /** Fills the login dialog that is showing and taps its login button. */
    static void fillLogin(String user, String password) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view must hold the user field as its first child and the password field as
        // its second.
        ViewGroup fields = (ViewGroup) shadowOf(form).getView();
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View panel(Main main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void drawerLoginRefusesAWrongPasswordAndShowsTheSignedInUser() throws Exception {
        final Main main = startMain();
        ((ViewGroup) panel(main, R.id.loginlayout)).getChildAt(0).performClick();
        fillLogin("sara", "wrong");
        waitFor(() -> "اسم المستخدم أو كلمة المرور غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password no session is stored and the login panel stays shown.
        assertNull(MyApp.getUserSettings().getSessionID());
        assertEquals(View.VISIBLE, panel(main, R.id.loginlayout).getVisibility());

        ((ViewGroup) panel(main, R.id.loginlayout)).getChildAt(0).performClick();
        fillLogin("ali", "secret1");
        // With the right password the drawer switches to the user panel, showing the account's
        // name and email.
        waitFor(() -> panel(main, R.id.uinfolayout).getVisibility() == View.VISIBLE);
        assertEquals("ali", ((TextView) panel(main, R.id.txtuser)).getText().toString());
        assertEquals("ali@mail.example", ((TextView) panel(main, R.id.txtuser2)).getText().toString());
    }

    @Test
    public void signedInPanelOpensTheAccountWithCookiesAndLogsOut() throws Exception {
        // Signs in before Main starts, so the user panel must already be visible when Main comes
        // up.
        login("sara", "pass22");
        final Main main = startMain();
        assertEquals(View.VISIBLE, panel(main, R.id.uinfolayout).getVisibility());
        main.onClickAccount(null);
        Intent account = shadowOf(main).getNextStartedActivity();
        // Building InAppView from the recorded intent is what sets the account cookies checked
        // below.
        Robolectric.buildActivity(InAppView.class, account).setup();
        String cookies = CookieManager.getInstance().getCookie("http://www.news-site.example/user/account.html");
        // The session and user id cookies are sent to the http address, but the pass cookie is
        // only returned for the https address.
        assertTrue(cookies, cookies.contains("sid=" + MyApp.getUserSettings().getSessionID()));
        assertTrue(cookies.contains("uid=8"));
        assertTrue(cookies, !cookies.contains("pass="));
        assertTrue(CookieManager.getInstance().getCookie("https://www.news-site.example/user/account.html").contains("pass="));

        // While signed in, the login action asks for confirmation; its positive button signs out
        // and brings back the login panel.
        main.onClickLogin(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> panel(main, R.id.loginlayout).getVisibility() == View.VISIBLE);
        assertNull(MyApp.getUserSettings().getSessionID());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsClearedAtStart() throws Exception {
        login("ali", "secret1");
        server.stop();
        // The restarted server, loaded from the stub files, does not hold the earlier session, so
        // Main clears the stored session at startup.
        server = new NewsServer(new File("stubs/server")).start();
        Services.apiURL = server.apiUrl();
        final Main main = startMain();
        waitFor(() -> panel(main, R.id.loginlayout).getVisibility() == View.VISIBLE);
        assertNull(MyApp.getUserSettings().getSessionID());
    }

    @Test
    public void favouritesAskForALoginThenListTheUsersSavedArticles() throws Exception {
        final Main main = startMain();
        tapMenu(main, "المواضيع المحفوظة");
        // Declining the login prompt leaves the favourites screen showing its message that asks
        // for a login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final Fav fav = (Fav) shown(main);
        assertEquals(main.getString(R.string.fav_login), ((TextView) fav.getView().findViewById(R.id.txtMessage)).getText().toString());

        final TaskHandler saved = new TaskHandler();
        login("sara", "pass22");
        // Saves article 1006 as a favourite while signed in, then clears the local session so the
        // drawer asks for a login again.
        MyApp.getAPI().addRemoveFavorite("1006", "", saved);
        waitFor(() -> saved.success);
        MyApp.getUserSettings().clearSession();
        tapMenu(main, "المواضيع المحفوظة");
        fillLogin("sara", "pass22");
        final ListView list = (ListView) shown(main).getView().findViewById(R.id.listFiles);
        waitFor(() -> texts(list).contains("أخبار أونلاين يراجع السوق 6"));
        // The first row opens the saved article, passing its id as the string "1006".
        list.performItemClick(null, 0, 0);
        assertEquals("1006", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }
}
