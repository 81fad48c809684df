/*
 * Lists the PDF pages and links of one category in a sectioned list, with a banner ad as the list
 * header and a popup ad requested on creation. onCreate reads the category and title from the
 * arguments. onCreateView wires the list's click handling and calls loadPDF, which fetches content
 * through the app API and builds one adapter section per content group. Tapping a page starts a
 * login flow that reloads the list on success, opens a PDF viewer, or passes the link to the
 * browser. Analytics screen names are derived from the category in onStart and cleared in onStop.
 */
package com.almemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.ShowPDF;
import com.almemex.mobile.User;
import com.almemex.mobile.adapter.PageAdapter;
import com.almemex.mobile.model.PDF;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Pdf extends Fragment 
{
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    
    /**
     * Category sent to the API; loadPDF rewrites "pdf" to empty, and an empty value means all
     * categories in the analytics id.
     */
    private String cat_id;
    private String title;
    
    private View rootView;
    private SeparatedListAdapter adapter;
    private ListView list;
    private Activity activity;

    private PublisherAdView mBannerAd;
    private PublisherInterstitialAd mInterstitialAd;
	private LinearLayout mTopView;
    
    private Context mContext;

	public DownloadManager dm;
	/**
	 * Computed in onStart and reused in onStop, so both calls use the same analytics key.
	 */
	private String pageid;
    
    public static Fragment newInstance(String Category,String Title) 
    {
        Fragment fragment = new Pdf();
        Bundle args = new Bundle();
        args.putString(ARG_ID, Category);
        args.putString(ARG_TITLE, Title);
        fragment.setArguments(args);
        return fragment;
    }

    public Pdf() { }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Empty arguments fall back to no category and a default title.
        if(!getArguments().isEmpty()) 
        {
	        if (getArguments().containsKey(ARG_ID)) {
	            cat_id = getArguments().getString(ARG_ID);
	            title = getArguments().getString(ARG_TITLE);
	        }
        } else {
        	cat_id = "";
            title = "الصفحات المصورة";
        }
        
        activity = getActivity();
        mContext = this.getContext();
        
        if(getActivity().getActionBar() != null) {
        	getActivity().getActionBar().setTitle(title);
        	getActivity().getActionBar().setSubtitle("");
        }
        
        // A vertical container that holds the banner; it becomes the list header in onCreateView.
        mTopView = new LinearLayout(this.getContext());
    	mTopView.setOrientation(LinearLayout.VERTICAL);
        
        mBannerAd = new PublisherAdView(this.getActivity());
        mBannerAd.setAdSizes(AdSize.BANNER);
        mBannerAd.setAdUnitId("/YOUR_NETWORK_CODE/APP_TOP_BANNER");
        // The banner stays hidden after a failed load and becomes visible only once an ad arrives.
        mBannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				mBannerAd.setVisibility(View.GONE);
			}
			@Override
			public void onAdLoaded() {
				mBannerAd.setVisibility(View.VISIBLE);
			}
		});
        mBannerAd.loadAd(MyApp.getRequest("pdf"));
    	mTopView.addView(mBannerAd);
        
    	mInterstitialAd = new PublisherInterstitialAd(activity);
    	mInterstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/APP_PDF_POPUP");
    	// The popup is shown as soon as it finishes loading, with no user action needed.
    	mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        mInterstitialAd.show();
		    }
		});
    	// A popup request is made each time the fragment is created.
    	requestPopupAd();
    	
    }
    
    private void requestPopupAd() {
    	mInterstitialAd.loadAd(MyApp.getRequest("pdf"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.pdf, container,false);
        list = (ListView)rootView.findViewById(R.id.listFiles);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, View v,int position, long id)
		    {
		    	// The type check skips rows that are not pages, such as the ad header row.
		    	if(parent.getItemAtPosition(position) instanceof PDF.Page) 
		    	{
		    		final PDF.Page item = (PDF.Page) parent.getItemAtPosition(position);

		    		// A link carrying this marker sends the user to the login form first; on
		    		// success, the drawer swaps its login and user-info views, the list is fetched
		    		// again and the app is refreshed.
		    		if(item.link.contains("app=loginerror")) {
	    				User.loginForm(activity,new TaskHandler() { 
							@Override
							public void onSuccess(Object res) {
					    		activity.findViewById(R.id.loginlayout).setVisibility(View.GONE);
					    		activity.findViewById(R.id.uinfolayout).setVisibility(View.VISIBLE);
								((TextView)getActivity().findViewById(R.id.txtuser)).setText(MyApp.getUserSettings().getUserName());
								((TextView)getActivity().findViewById(R.id.txtuser2)).setText(MyApp.getUserSettings().getUserEmail());
					    		loadPDF();
					    		MyApp.refreshApp(getContext());
	     					}
						});
	    			}
		    		else if(item.link.contains(".pdf")) {
		     			startActivity(new Intent(getActivity(),ShowPDF.class).putExtra("url", item.link).putExtra("title", item.title));
		            } else {
		            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
		            	startActivity(browserIntent);
		            }
		    	}
		    }
		});
		
		// Added before loadPDF sets an adapter, because older platform versions accept ListView
		// header views only before setAdapter.
		list.addHeaderView(mTopView);

        loadPDF();
        
        return rootView;
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// For example, with a category of "pdf", loadPDF has already emptied cat_id in
		// onCreateView, so the id becomes "pdf/all"; with "cls" it becomes "pdf/cls".
		if(cat_id.length() == 0) {
			pageid = "pdf/all";
		} else {
			pageid = "pdf/"+cat_id;
		}
		MyApp.gaSendScreenName(mContext, pageid, title);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		MyApp.gaSendClearScreen(pageid);
	}

	public void showLoading()
	{
		clearLoadingMessage();
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
	}
	
	public void hideLoading()
	{
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
	}
	
	public void loadingMessage(int resid)
	{
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.txtMessage)).setText(resid);
		rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				loadPDF();
			}
		});
	}

	public void clearLoadingMessage()
	{
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	public void updateActionBar()
	{	
		if(activity != null) 
		{
			int abColor = MyApp.getUserSettings().getMainActionBarColor();
			int sbColor = MyApp.getUserSettings().getStatusActionBarColor();
			// Archive issues replace the user's colours with the archive drawable and status
			// colour.
			if(MyApp.getAPI().isArchiveIssue()) 
			{
				abColor = R.drawable.actionbar_archive_background;
				sbColor = R.color.actionbar_archive_bg_dark;
			}
			if (activity.getActionBar() != null){
				activity.getActionBar().setBackgroundDrawable(activity.getResources().getDrawable(abColor));
			}
			// The status bar colour can be set only from Lollipop on, which is why the NewApi lint
			// warning is suppressed here.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				activity.getWindow().setStatusBarColor(activity.getResources().getColor(sbColor));
			}
			if(activity.getActionBar() != null)
			{
				String subtitle = "";
				// The subtitle shows the issue number and date when an issue is known and is
				// cleared otherwise.
				if(MyApp.getAPI().getIssue().issue != null) 
				{
					subtitle = String.format(getResources().getString(R.string.issue),MyApp.getAPI().getIssue().issue,MyApp.getAPI().getIssue().dateS);
				}
				activity.getActionBar().setSubtitle(subtitle);
			}
		}
	}

	// Walks back to the most recent Saturday, shows it as subtitle and returns it as M-d-yyyy
	public String getLastSatDate() {
		GregorianCalendar gc = new GregorianCalendar(); 
		// Eight passes are enough: a Saturday is at most six days back, so it is reached by the
		// seventh check, and for a Monday two steps back do it.
		for(int x=0;x<8;x++) {
			if(gc.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
				gc.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				if(activity.getActionBar() != null) {
					activity.getActionBar().setSubtitle(String.format("عدد %d-%d-%d",gc.get(Calendar.DAY_OF_MONTH),gc.get(Calendar.MONTH)+1,gc.get(Calendar.YEAR)));
				}
				// The English locale keeps Western digits in the returned value; the subtitle uses
				// day-month-year order instead.
				return String.format(Locale.ENGLISH, "%d-%d-%d", gc.get(Calendar.MONTH)+1,gc.get(Calendar.DAY_OF_MONTH),gc.get(Calendar.YEAR));
			}
		}
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);	
		menu.clear();
	}
	
	public void loadPDF()
	{
		showLoading();
		
		String issueDate = "";
		// Mutates the field itself, so later reloads and onStart also see the empty category.
		if(cat_id.equalsIgnoreCase("pdf")) { 
			cat_id = "";
		} else if(cat_id.equalsIgnoreCase("cls")) { 
			// The "cls" category fetches by the last Saturday's date, and getLastSatDate also sets
			// the subtitle.
			issueDate = getLastSatDate(); 
		}
		
		MyApp.getAPI().getPdf(issueDate, cat_id,new TaskHandler() {
			@SuppressWarnings("unchecked")
			public void onSuccess(Object res) {
				ArrayList<PDF.Content> rows = (ArrayList<PDF.Content>) res;
				
 				adapter = new SeparatedListAdapter(mContext,R.layout.menu_header);
  				for(int i=0; i< rows.size(); i++)
  				{
  					String title = rows.get(i).title;
  					// A single space stands in for a missing section title so the section still
  					// gets a header.
  					if(title == null) title = " ";
  					adapter.addSection(title, new PageAdapter(mContext,rows.get(i).files));
  				}
  				list.setAdapter(adapter);
  				hideLoading();
  				// Skipped for "cls" so updateActionBar does not overwrite the Saturday subtitle.
  				if(!cat_id.equalsIgnoreCase("cls")) {
  					updateActionBar();
  				}
			}
			public void onFailure() {
				int msg = R.string.loading_error;
				if(!MyApp.isOnline()) msg = R.string.connection_error;
				// Tapping this message calls loadPDF again.
				loadingMessage(msg);
			}
		});
	}
	
	public void DownloadFile(String url,String pagename)
	{
		dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
     	String[] f = url.split("/");
     	// The file name is the last path segment of the URL, so a URL ending in "/page1.pdf" is
     	// saved as "page1.pdf".
     	String file = f[f.length-1];
     	DownloadManager.Request req = new DownloadManager.Request(uri);
     	
     	// The session cookie is attached only when a session id exists, so anonymous downloads go
     	// without it.
     	if(MyApp.getUserSettings().getSessionID() != null) req.addRequestHeader("Cookie", Utils.cookiesHeader());
     	req.addRequestHeader("User-Agent", MyApp.getAppUserAgent());
     	// Allows Wi-Fi or mobile data but not roaming, shows the download notification, and saves
     	// into the public Downloads folder under the derived name.
     	req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
        .setAllowedOverRoaming(false)
        .setTitle(pagename)
        .setDescription(file)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
     	dm.enqueue(req);
	}

}
