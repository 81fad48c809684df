package com.almemex.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.NewsView;
import com.almemex.mobile.R;
import com.almemex.mobile.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class Webpage extends Fragment {
	
	private String url;
	private String title;
	
	private Context mContext;
	private WebView web;
	
	private static final String ARG_URL = "url";
	private static final String ARG_TITLE = "title";
	private View rootView;
	
	public static Fragment newInstance(String url, String title) {
		Fragment fragment = new Webpage();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getArguments().getString(ARG_TITLE);
		url = getArguments().getString(ARG_URL);

		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle(title);
			getActivity().getActionBar().setSubtitle("");
		}

		mContext = getContext();
		
		MyApp.updateAppColor(getActivity());
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.webpage, container, false);

		web = (WebView) rootView.findViewById(R.id.wview);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(true);

		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the browser's error page with an empty one before the message panel is
				// shown.
				web.loadUrl("about:blank");
				
				int msg = R.string.loading_error;
				
				// Reports a connection error when offline and a generic loading error otherwise.
				if (!MyApp.isOnline()) {
					msg = R.string.connection_error;
				}
				
				loadingMessage(msg);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself, so only the maps
				// case below navigates inside it.
				boolean overrideLoading = true;

				//to make sure the map loads in the webview
				if (url.contains("google.com/maps")) {
					overrideLoading = false;
				}
				//to open article to be viewed in view
				else if (Utils.getNewsID(url) != 0) {
					// A non-zero news id opens the article in NewsView, with the id passed as a
					// string.
					Integer id = Utils.getNewsID(url);
					startActivity(new Intent(getActivity(), NewsView.class)
							.putExtra("id", id.toString())
							.putExtra("title", "محرك البحث"));
				}
				//to process telephone link
				else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				}
				//the search page's form opens the app's own results
				else if (url.contains("search?word=")) {
					// The word query parameter becomes "SRH=" + word for Category; this
					// transaction is not added to the back stack, so Back does not return to this
					// page.
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, Category.newInstance("SRH=" + Uri.parse(url).getQueryParameter("word"), title)).commit();
				}
				else {
					// Any other link goes to whatever app handles ACTION_VIEW for it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}

				return overrideLoading;
			}
		});
		
		loadPage();
		
		return rootView;
	}

	public void loadPage() {
		// Offline, the error panel is shown without touching the WebView; tapping it runs this
		// method again.
		if (!MyApp.isOnline()) {
			loadingMessage(R.string.connection_error);
		}
		else {
			showLoading();

			if (url.contains("file://")) {
				web.loadDataWithBaseURL("file:///android_asset/", getHtml(url), "text/html", "UTF-8", null);
			} else {
				// Load external Url
				web.getSettings().setSupportZoom(true);
				web.getSettings().setBuiltInZoomControls(true);
				web.loadUrl(url);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MyApp.gaSendScreenName(mContext, "/webpage", "Webpage Screen");
	}

	@Override
	public void onStop() {
		super.onStop();
		MyApp.gaSendClearScreen("/webpage");
	}
	
    private void showLoading() {
    	clearLoadingMessage();
    	rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
    	rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
    
	public void loadingMessage(int msg) {
		// The whole panel acts as the retry button; showLoading, called by loadPage, hides it
		// again.
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.txtMessage)).setText(msg);
		// onClick of anywhere on the loadingMessage
		rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
	}

	public void clearLoadingMessage() {
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
	}

	public String getHtml(String page) {
		String html = "";
		try {
			// Strips the scheme to get the asset path; the bytes are decoded with the platform
			// default charset.
			InputStream is = mContext.getAssets().open(page.replace("file://", ""));
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
		} catch (IOException ex) {
			// an unreadable asset leaves the page empty
		}
		return html;
	}

}
