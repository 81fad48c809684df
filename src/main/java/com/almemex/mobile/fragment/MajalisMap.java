/*
 * Shows majalis as tappable markers on a Google map and opens a detail screen for the one that is
 * tapped. onCreateView inflates the layout and requests the map asynchronously. Loading starts
 * only when onMapReady delivers the map, so updateList has a map to draw on. loadMajalis fetches
 * data through the app API and stores it in rows; updateList then adds a marker for each item with
 * positive coordinates and records the marker's position hash in markers, which onMarkerClick
 * reads. The loading overlay and the retry message are toggled around each fetch, and tapping the
 * retry message fetches again with reload set.
 */
package com.almemex.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.Majalis;
import com.almemex.mobile.utils.TaskHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MajalisMap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener 
{
	private View rootView;
	private Context mContext;
	private Activity activity;
	/**
	 * Sections of majlis items as returned by the API; it is set only by a successful fetch and
	 * stays null until then.
	 */
	private ArrayList<ArrayList<Majalis.MajlisItem>> rows;
	
	private String[] days = {"يوم الأحد","يوم الاثنين","يوم الثلثاء","يوم الأربعاء","يوم الخميس","يوم الجمعة","يوم السبت","يوميا"};

	// Marker position hash -> majlis shown by that marker
	private HashMap<Integer,Majalis.MajlisItem> markers = new HashMap<Integer,Majalis.MajlisItem>();
	
	/**
	 * Created in onCreateView and still null before that, which is why each lifecycle forwarder
	 * below checks it.
	 */
	private MapView mapView = null;
    /**
     * Set in onMapReady; updateList draws nothing while it is still null.
     */
    private GoogleMap mMap = null;
	
	public static Fragment newInstance() 
	{
	    return new MajalisMap();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Cached so that onStart can check that the fragment was created while attached.
		activity = getActivity();
		if(getActivity().getActionBar() != null) 
		{
			getActivity().getActionBar().setTitle("خارطة المجالس");
			getActivity().getActionBar().setSubtitle("");
		}
		mContext = this.getContext();
		// onCreateOptionsMenu clears the menu only for a fragment that has one
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.map, container,false);
		
		mapView = (MapView) rootView.findViewById(R.id.mapView);
		// A MapView needs its host's lifecycle calls forwarded to it, beginning with onCreate
		// before the map is requested; the overrides below forward the rest.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
		
	    return rootView;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) 
	{
		// Uses the same LatLng hash that updateList stored, so a marker matches while its position
		// is unchanged; items at identical coordinates share one key, and the last one put wins.
		Majalis.MajlisItem data = markers.get(marker.getPosition().hashCode());
		// Returning false leaves the map's default marker behaviour in place; returning true
		// further down suppresses it, because the detail screen takes over.
		if(data == null) return false;
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, MajalisDetails.newInstance(data));
        // The back stack entry lets back navigation return to this map.
        ft.addToBackStack(null);
        ft.commit();
        return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		mMap = googleMap;

        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
		
		// Fixed starting view at zoom level 11, set before any marker exists.
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(26.1720454, 50.5666411), 11);
		mMap.moveCamera(center);
                
        // The first load passes reload false; the retry path passes true.
        loadMajalis(false);
		
	}
	
	@Override
	public void onResume() 
	{
		if(mapView != null) mapView.onResume();
	    super.onResume();
	}

	@Override
	public void onPause() 
	{
		if(mapView != null) mapView.onPause();
	    super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		if(mapView != null) mapView.onDestroy();
	    super.onDestroy();
	}

	@Override
	public void onLowMemory() 
	{
		if(mapView != null) mapView.onLowMemory();
	    super.onLowMemory();
	}
	 
	@Override
	public void onStart() 
	{
		super.onStart();
		// The title is set again on every start, so returning to this fragment from the back stack
		// restores it.
		if(activity != null && getActivity().getActionBar() != null) 
		{
			getActivity().getActionBar().setTitle("خارطة المجالس");
			getActivity().getActionBar().setSubtitle("");
		}
		// The screen name is reported on start and cleared under the same key in onStop.
		MyApp.gaSendScreenName(mContext, "majalis_map", "خارطة المجالس");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		MyApp.gaSendClearScreen("majalis_map");
	}
	
	public void showLoading()
	{
		// Hides any earlier error before the spinner shows; like the other overlay helpers, this
		// needs rootView and so works only after onCreateView.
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
		// Tapping the error message retries the fetch with reload true.
		rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				loadMajalis(true);
			}
		});
	}
	
	public void clearLoadingMessage()
	{
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	public void updateList() 
	{
		if(mMap != null) 
		{
			for(int i=0; i<rows.size(); i++) 
			{
				for(int ii=0; ii<rows.get(i).size(); ii++) 
				{
					Majalis.MajlisItem data = rows.get(i).get(ii);
					// Only positive latitude and longitude pass, so items at zero or in the
					// southern or western hemisphere get no marker.
					if(data.lat > 0 && data.lng > 0) 
					{
						MarkerOptions m = new MarkerOptions()
							.position(new LatLng(data.lat, data.lng))
							.title(data.title)
							.icon(BitmapDescriptorFactory.defaultMarker())
							.draggable(false).visible(true);
						mMap.addMarker(m);
						// The key comes from the options' position, which equals the added
						// marker's position, so onMarkerClick can find the item.
						markers.put(m.getPosition().hashCode(),data);
					}
				}
			}
		}
	}


	public void loadMajalis(boolean reload)
	{
		showLoading();
		MyApp.getAPI().getMajalis(reload, new TaskHandler() {
			public void onSuccess(Object res) {
				Majalis data = (Majalis) res;
				rows = data.content;
				// Markers are drawn before the overlay is hidden.
				updateList();
				hideLoading();
			}
			public void onFailure() { 
				int msg = R.string.loading_error;
				// Shows the connection error when the device is offline and the generic loading
				// error otherwise.
				if(!MyApp.isOnline()) msg = R.string.connection_error;
				hideLoading();
				loadingMessage(msg);
			}
		});
	}


}
