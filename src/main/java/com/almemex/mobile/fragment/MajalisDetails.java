/*
 * Shows the details of one gathering as a sectioned list: title, location and day, contact
 * numbers, a news and photos section, and a footer map preview when both coordinates are positive.
 * newInstance packs an item into the fragment arguments, onCreate rebuilds it and derives the
 * subscription key, and onCreateView builds the sections. As it adds them it records each
 * section's kind in section_type, so row clicks can be sent on by section index. The subscription
 * row leads through a confirmation dialog to syncNotifications, which saves the new key set
 * locally only after the server accepts it.
 */
package com.almemex.mobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almemex.mobile.InAppView;
import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.Majalis;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.TaskHandler;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MajalisDetails extends Fragment implements OnMapReadyCallback{
    private Context mContext;
    private GoogleMap mMap;
    private Activity activity;
    /**
     * Rebuilt from the fragment arguments in onCreate; every later step reads the gathering's
     * fields from here.
     */
    private Majalis.MajlisItem data;
    private SeparatedListAdapter adapter;
    private ListView list;
    private String nid;
    private View rootView;
    /**
     * Kinds of the sections in the order they are added to the adapter, so that index i names the
     * kind of adapter section i.
     */
    private ArrayList<String> section_type = new ArrayList<>();
    /**
     * Label of the subscription row; onCreateView resets it to match the stored subscription
     * state, and the click handler matches rows against it.
     */
    private String notifications = "الإشتراك في التنبيهات";
    private String uploadphotos = "ارسل صور للمجلس";
    public PublisherAdView mBannerAd;
    private MapView mapView = null;

    /**
     * Every field that the screen uses is stored under its own key, so the item can be rebuilt in
     * onCreate.
     */
    public static Fragment newInstance(Majalis.MajlisItem m) {
        Fragment fragment = new MajalisDetails();
        Bundle args = new Bundle();
        args.putInt("id" , m.id);
        args.putString("title" , m.title);
        args.putString("info" , m.info);
        args.putString("image" , m.image);
        args.putString("location" , m.location);
        args.putString("tel" , m.tel);
        args.putInt("day" , m.day);
        args.putFloat("lat" , m.lat);
        args.putFloat("lng" , m.lng);
        args.putInt("mapzoom" , m.mapzoom);
        args.putInt("upload" , m.upload);
        args.putInt("news" , m.news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        mContext = getContext();
        data = new Majalis.MajlisItem();
        // With empty arguments the fields keep whatever a new MajlisItem holds.
        if(!getArguments().isEmpty())
        {
            data.id = getArguments().getInt("id");
            data.title = getArguments().getString("title");
            data.info = getArguments().getString("info");
            data.image = getArguments().getString("image");
            data.location = getArguments().getString("location");
            data.tel = getArguments().getString("tel");
            data.day = getArguments().getInt("day");
            data.lat = getArguments().getFloat("lat");
            data.lng = getArguments().getFloat("lng");
            data.mapzoom = getArguments().getInt("mapzoom");
            data.upload = getArguments().getInt("upload");
            data.news = getArguments().getInt("news");
        }
        // Key for this gathering in the stored subscription set and in the set sent to the server;
        // for example, id 42 gives "tid42".
        nid="tid"+ data.id;
        if(getActivity().getActionBar()!=null) {
            getActivity().getActionBar().setTitle("تفاصيل المجلس");
            getActivity().getActionBar().setSubtitle("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.majalis_details, container, false);
        String days[] = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "ليلياً"};

        list = (ListView) rootView.findViewById(R.id.listFiles);
        adapter = new SeparatedListAdapter(mContext, R.layout.majalis_header);
        ArrayList<String> l = new ArrayList<>();
        section_type.add("info");
        l.add(data.title);
        // Splits at the first dash only, giving at most two rows; for example, "A - B - C" gives
        // "A " and " B - C".
        String c[] = data.location.split("-",2);
        for(String itm: c){
            l.add(itm);
        }
        // the gathering is held on the eve of the following day; the last entry means nightly
        int w = data.day;
        // The check for 8 must come after the wrap of 7 to 0, or a wrapped value could be reset.
        // Traced: day 6 gives d 0, so days[6] is shown with the eve of days[0]; day 7 gives d 8,
        // then 7, so the nightly entry is shown alone.
        int d = data.day + 1;
        if(d==7) d = 0;
        if(d==8) d = 7;
        if(d==7) {
            l.add(days[d]);
        }else {
            l.add(days[w]+" - " + "ليلة "+ days[d]);
        }
        adapter.addSection(" ", new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, l));
        
        // The contact section, and its "tel" kind, are added only when a number string is present.
        if(data.tel.length()>0) {
            section_type.add("tel");
            l = new ArrayList<>();
            // Each dash-separated part becomes its own row, trimmed so the dial URI holds no
            // padding; for example, "123 - 456" gives "123" and "456".
            String t[] = data.tel.split("-");
            for (String itm : t) {
                l.add(itm.trim());
            }
            adapter.addSection("أرقام الإتصال", new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, l));
        }
	    Set<String> currentItems = MyApp.getUserSettings().getTimelineNews();
	    notifications = "الإشتراك في التنبيهات";
	    // The label offers to unsubscribe when the key is already stored, and to subscribe
	    // otherwise.
	    if(currentItems.contains(nid)) notifications = "الغاء الإشتراك في التنبيهات";
        ArrayList<String> l1 = new ArrayList<>();
        // When news is 1 the first row opens the tagged news feed, and otherwise it opens the
        // gallery; the same flag picks the category below.
        if(data.news==1){
            l1.add("عرض الصور/الأخبار");
        }else{
            l1.add("شاهد الصور");
        }
        // The upload row is offered only when upload is 1.
        if(data.upload == 1){
            l1.add(uploadphotos);
        }

	    l1.add(notifications);

	    section_type.add("gallery");
        adapter.addSection("أخبار وصور المجلس", new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, l1));

        if(data.lat>0 && data.lng>0){
            l1 = new ArrayList<>();
            // This section gets no section_type entry; the map itself is attached as a list footer
            // below.
            adapter.addSection("الموقع على الخريطة", new ArrayAdapter<String>(mContext, R.layout.map, l1));
            // the map of an earlier view of this screen is let go first
            if (mapView != null)
                mapView.onDestroy();
            mapView = new MapView( getContext() );
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = ListView.LayoutParams.MATCH_PARENT;
            // Fixed height of 150 dp, converted to pixels for this screen's density.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            mapView.setLayoutParams(params);
            // A MapView made in code must get onCreate itself; the fragment's later lifecycle
            // calls are forwarded to it below.
            mapView.onCreate(savedInstanceState);
            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same coordinates in an external map app or browser, through a
                    // search URL.
                    String url = "https://www.google.com/maps/search/?api=1&query="+data.lat+","+data.lng;
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(mapIntent);
                }
            });
            mapView.getMapAsync(this);
            list.addFooterView( mapView );
        }

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the flat list position to its section index, which is then looked up in
                // section_type.
                int sec = adapter.getSection(position);
                MyApp.LogInfo("sec: "+ sec);
                    if (section_type.get(sec).equalsIgnoreCase("tel")) {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("tel:" + parent.getItemAtPosition(position)));
                        getActivity().startActivity(mapIntent);
                    }else if (section_type.get(sec).equalsIgnoreCase("gallery")) {
                        FragmentTransaction transaction = null;
                        // Rows are told apart by comparing the hash codes of their text with those
                        // of the two action labels; any other row opens the news or gallery list.
                        int hashCode = parent.getItemAtPosition(position).hashCode();
                        if(notifications.hashCode() == hashCode ){
                            registerInNotifications();
                        } else if(uploadphotos.hashCode() == hashCode ){
                            startActivity(new Intent(getActivity(), InAppView.class).putExtra("url", "http://www.newsportal.example/form/send_news?type=majalis&tid="+data.id).putExtra("title","ارسل خبر/صور للمجلس"));
                        }else {
                            String cat = "GAL";
                            if(data.news==1){
                                cat = "TAG";
                            }
                            transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // The category key joins the kind prefix and the id; for example, news
                            // 1 and id 42 give "TAG=42". The screen is pushed onto the back stack,
                            // so Back returns here.
                            transaction.replace(R.id.content_frame, Category.newInstance(cat + "=" + data.id, data.title));
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
            } else if (section_type.get(sec).equalsIgnoreCase("map")) {
                    }
            }

            });
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Gestures are turned off, so the preview cannot be panned or zoomed.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        LatLng latlng = new LatLng(data.lat, data.lng);
        mMap.addMarker(new MarkerOptions().position(latlng)
                .title(data.title)
                .icon(BitmapDescriptorFactory.defaultMarker())
                .draggable(false)
                .visible(true));
        // The camera goes straight to the marker at the zoom level stored with the item, without
        // animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, data.mapzoom);
        mMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onResume() {
        // The MapView exists only when the coordinates were positive, hence the null checks in
        // every forwarded callback.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The title is set again each time the screen becomes visible, for example when returning
        // from the category screen.
        if(activity!=null && getActivity().getActionBar()!=null) {
            getActivity().getActionBar().setTitle("تفاصيل المجلس");
            getActivity().getActionBar().setSubtitle("");
        }
        // Paired with the clear in onStop, both keyed by "majalis/" plus the id.
        MyApp.gaSendScreenName(mContext, "majalis/"+data.id,data.title);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApp.gaSendClearScreen("majalis/"+data.id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the items other screens added first, so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the title with a public link built from the gathering id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.title+"\n http://newsportal.example/majalis/"+data.id+".html");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share)));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void registerInNotifications() {
        Set<String> currentItems = MyApp.getUserSettings().getTimelineNews();
        String msg = "اشترك في تنبيهات المجلس لتصلك آخر الأخبار والصور من هذا المجلس فور نشرها";
        // The message depends on whether the key is already stored: one asks to subscribe and the
        // other asks to unsubscribe.
        if(currentItems.contains(nid)) msg = "هل تريد الغاء الإشتراك من هذا المجلس";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by tapping outside it; only the yes button changes the
        // subscription.
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                syncNotifications();
                dialog.cancel();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void syncNotifications() {
        // the toasts use this context, as the screen may be left before the answer
        final Context context = getContext();
        final ProgressDialog progress = new ProgressDialog(context);
        Map<String, Object> tags = new HashMap<>();
        // Works on a copy, so the stored set stays unchanged unless the server accepts the new
        // one.
        final Set<String> currentItems = new HashSet<>(MyApp.getUserSettings().getTimelineNews());
        if (currentItems.contains(nid)) {
            currentItems.remove(nid);
        } else {
            currentItems.add(nid);
        }
        // The full set of subscribed keys is sent, not just this one, under the tag "nid".
        tags.put("nid", currentItems.toArray());
        progress.setMessage("جاري الإرسال");
        progress.show();

        MyApp.getAPI().saveTags(tags, context, new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                // The stored set changes only here. After a failure the old set remains, and the
                // next attempt toggles from it again.
                MyApp.getUserSettings().setTimelineNews(currentItems);
                // The message reflects the toggled set that was saved.
                if(currentItems.contains(nid)) {
                    Toast.makeText(context, "تم اضافتك لخدمة تنبيهات صور المجلس", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context, "تم ازالتك من خدمة تنبيهات  صور المجلس", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, "حدث خلل أثناء الإرسال", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so the progress dialog is always closed.
                progress.dismiss();
            }
        });
    }

}
