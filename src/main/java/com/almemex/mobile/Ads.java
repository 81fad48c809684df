package com.almemex.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Ads module used to display ads banners
 * 
 */
public class Ads {

	public WebView webads;
	private Context context;
	private int zone = 0;

	private Uri clickUrl;

	public Ads(Context context, int adZone) {
		// init webview
		webads = new WebView(context);
		this.context = context;
		this.zone = adZone;
	}

	/** prepare WebView to display banner image
	 * @return webview with ads
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebView getAds() {
		webads.getSettings().setAllowFileAccess(true);
		webads.getSettings().setJavaScriptEnabled(true);
		loadData(zone);
		webads.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// open click
				clickUrl = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, clickUrl);
				// NEW_TASK is needed because context may not be an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error is replaced with the bundled error page.
				webads.loadUrl("file:///android_asset/errorpage.html");
			}

		});
		return webads;
	}

	/**
	 * load ads zone; shows the error page when offline
	 * 
	 * @param adZone
	 *            image ads zone
	 */
	public void loadData(int adZone) {
		// The error page is shown only when offline.
		if (!MyApp.isOnline()) {
			webads.loadUrl("file:///android_asset/errorpage.html");
		}
	}

	/**
	 * refresh ads zone
	 */
	public void refreshAds() {
		loadData(zone);
	}

}
