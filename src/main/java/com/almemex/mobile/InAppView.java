/*
 * Opens a web page in a full-screen WebView with JavaScript on and the app's user agent, after
 * preparing cookies for the page's host. When a session ID is stored, seven name/value cookies
 * built from the user settings are written for the URL's host and flushed before loading. With no
 * session, removal of all cookies is requested instead. The up arrow in the action bar closes the
 * screen.
 */
package com.almemex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almemex.mobile.utils.Utils;

/**
 * A page of the site inside the app: extra "url" under extra "title", with the signed-in user's
 * cookies set as NewsView sets them.
 */
public class InAppView extends Activity {
    protected WebView web;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.updateAppColor(this);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUserAgentString(MyApp.getAppUserAgent());
        // A default WebViewClient keeps taps on links inside this WebView instead of handing them
        // to another app.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        CookieManager cookieManager = CookieManager.getInstance();
        if (MyApp.getUserSettings().getSessionID() != null) {
            // The cookies are scoped to the host of the URL being loaded, not to a fixed domain.
            String domain = Uri.parse(url).getHost();
            String[][] cookies = {{"gid", "5"}, {"sid", MyApp.getUserSettings().getSessionID()},
                    {"uid", MyApp.getUserSettings().getUserID()}, {"uemail", MyApp.getUserSettings().getUserEmail()},
                    {"pass", Utils.md5(MyApp.getUserSettings().getUserPass())},
                    {"uname", Utils.URLEncode(MyApp.getUserSettings().getUserName())}, {"did", MyApp.getHashedDeviceId()}};
            cookieManager.setAcceptCookie(true);
            for (String[] cookie : cookies) {
                // the password hash goes only over https
                cookieManager.setCookie(domain, Utils.buildCookie(cookie[0], cookie[1], domain) + (cookie[0].equals("pass") ? "; Secure" : ""));
            }
            // Persists the cookies set above.
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookies(null);
        }
        // Loading comes after the cookie setup, so the request can carry the cookies just set.
        web.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar ends this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
