/*
 * Shows the photo galleries of one category in a list, fetched through the app API with the key
 * "GAL=" plus the id, and puts a banner ad at the top of the list. onCreate reads the arguments
 * and builds the banner header once. onCreateView wires up the list and pull-to-refresh, and it
 * loads at once unless the page sits in tabs, where the first time the user sees it starts the
 * load. loadCategory picks either the loading overlay or the pull indicator, and onFinish closes
 * the one it picked. A failed load shows a message that retries when tapped, and GalleryAdapter
 * builds each row with a cover image, up to three thumbnails, a count of images, comments and a
 * share button.
 */
package com.almemex.mobile.fragment;

import android.BaseLazyFragment;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.ShowComments;
import com.almemex.mobile.SlideView;
import com.almemex.mobile.model.GalleryRow;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.TimeAgo;
import com.almemex.mobile.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jaltato.customview.RefreshLoadMoreLayout;

import java.util.ArrayList;

/**
 * The base class supplies the onFirstUserVisible hook, which defers loading when the fragment sits
 * in tabs.
 */
public class Gallery extends BaseLazyFragment {
	/**
	 * Also goes into the ad request key after "gallery/". When it is empty, onStart reports the
	 * generic screen name.
	 */
	private String id = "";
	private ListView mList;
	/**
	 * A vertical header that holds the banner. It is built in onCreate, so it outlives each
	 * rebuilt view and is moved onto the new list.
	 */
	private LinearLayout mTopView ;
	public static final String ARG_ID = "id";
	public static final String ARG_TITLE = "title";
	public static final String ARG_TABS = "tabs";
	private String pageid;
	private Context mContext;
	private View rootView;
	private ImageLoader imageLoader;
	private String title;
	private RefreshLoadMoreLayout mPullRefresh;
	/**
	 * When true, loading waits for onFirstUserVisible instead of running in onCreateView.
	 */
	private boolean tabspage = false;
	private PublisherAdView mBannerAd;
	private Integer mNextPage = 0;

	/**
	 * Only id and title are set here, so tabspage stays false unless a caller adds ARG_TABS to the
	 * arguments.
	 */
	public static Fragment newInstance(String id,String title) {
		Fragment fragment = new Gallery();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null, and newInstance makes sure of that.
		id = getArguments().getString(ARG_ID);
		title = getArguments().getString(ARG_TITLE);
		if (getArguments().containsKey(ARG_TABS)){
			tabspage = getArguments().getBoolean(ARG_TABS);
		}

		getActivity().setTitle(title);
		if (getActivity().getActionBar()!=null) {
			getActivity().getActionBar().setTitle(title);
			getActivity().getActionBar().setSubtitle("");
		}

		mContext  	=getContext();

        MyApp.updateAppColor(getActivity());

		// Because the header and ad are built here rather than in onCreateView, the ad is
		// requested once per fragment and not each time the view is rebuilt.
		mTopView = new LinearLayout(getContext()) ;
		mTopView.setOrientation(LinearLayout.VERTICAL) ;


		mBannerAd = new PublisherAdView(getActivity());
		mBannerAd.setAdSizes(AdSize.BANNER);
		mBannerAd.setAdUnitId("/211633671/APP_TOP_BANNER");
		// Hides the banner when no ad arrives, so the header takes no space, and shows it again
		// once an ad loads.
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
		// For example, id "12" gives the request key "gallery/12".
		mBannerAd.loadAd(MyApp.getRequest("gallery/" + id));
		mTopView.addView(mBannerAd);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		imageLoader=new ImageLoader(getActivity(), 500);
		// Inflate the layout for this fragment
		rootView = inflater
				.inflate(R.layout.fragment_gallery, container, false);
		mList = (ListView) rootView.findViewById(R.id.list);
		mPullRefresh = (RefreshLoadMoreLayout) rootView.findViewById(R.id.pull_refresh);

		//load admob; a view rebuilt from the back stack takes the header from the list it had before
		if (mTopView.getParent() != null)
			((ViewGroup) mTopView.getParent()).removeViewInLayout(mTopView);
		// Added here, before any loadCategory result calls setAdapter on the list.
		mList.addHeaderView(mTopView);

		mList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				if (parent.getItemAtPosition(position) instanceof NewsRow) {
					NewsRow item = (NewsRow) parent.getItemAtPosition(position);
					if (!item.isAd()){
						startActivity( new Intent(getActivity(),SlideView.class));
					}
				}
			}
		});
        // Pulling down calls onRefresh, which forces a fresh fetch without the overlay. onLoadMore
        // stays unreachable while setCanLoadMore(false) holds.
        mPullRefresh.init(new RefreshLoadMoreLayout.Config(new RefreshLoadMoreLayout.CallBack() {
            @Override
            public void onRefresh() {
				MyApp.gaSendEvent("UX", "Pull", "Refresh");
                mNextPage = 0;
                // Passing showloading as false makes onFinish stop the pull indicator instead of
                // hiding the overlay.
                loadCategory(true,false);
            }

            @Override
            public void onLoadMore() {
                loadCategory(false,false);
            }
        }).autoLoadMore());
		mPullRefresh.setCanLoadMore(false);

		// Pages outside tabs load at once with the overlay and forceRefresh set to false.
		if(!tabspage) {
			loadCategory(false);
		}
		return rootView;
	}


	@Override
	public void onFirstUserVisible() {
		// Tab pages load only on the first showing; onUserVisible does not reload them.
		if (tabspage) {
			loadCategory(false);
		}
	}

	@Override
	public void onUserVisible() {

	}

	@Override
	public void onUserInvisible() {

	}


	@Override
	public void onStart() {
		super.onStart();
		if (getActivity().getActionBar()!=null) {
			getActivity().getActionBar().setSubtitle("");
		}


		// For example, id "" gives "Gallery Screen" and id "12" gives "12 Screen". onStop clears
		// the same name.
		if (id.length()==0){
			pageid="Gallery Screen";

		}else{
			pageid=id+" Screen";
		}

		MyApp.gaSendScreenName(mContext,pageid,title);

	}

	@Override
	public void onStop() {
		super.onStop();
		MyApp.gaSendClearScreen(pageid);
	}

	@Override
	public void onDestroy() {
		// The banner is made in onCreate, so it is released here and not when the view goes.
		mBannerAd.destroy();
		super.onDestroy();
	}

	public void showLoading() {
		// Hides any earlier error message so it and the overlay do not show together.
		clearLoadingMessage();
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
	}


	public void hideLoading() {
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
	}


	/**
	 * msg is a string resource id. Tapping the message retries with forceRefresh and the overlay,
	 * and showLoading hides the message again.
	 */
	public void loadingMessage(int msg) {
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.txtMessage)).setText(msg);

		rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCategory(true, true);
			}
		});
	}

	public void clearLoadingMessage() {
		rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes any items other menus added, so this screen shows no options.
		menu.clear();
	}


	/**
	 * Short form that always shows the overlay.
	 */
	public void loadCategory(boolean reload) {
		loadCategory(reload,true);
	}

	/**
	 * showloading chooses the progress UI: true uses the overlay, and false relies on the
	 * pull-to-refresh indicator.
	 */
	public void loadCategory(boolean forceRefresh,final boolean showloading) {

		if (showloading){
			showLoading();
		}

		MyApp.getAPI().getCategory("GAL="+id, forceRefresh, new TaskHandler() {
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				ArrayList<GalleryRow> rows = (ArrayList<GalleryRow>) result;
					// Each load replaces the whole adapter, so the list shows only the latest
					// result and never appends to it.
					mList.setAdapter(new GalleryAdapter(getActivity(), rows));
				// Rows can still arrive while the device is offline, and in that case a toast
				// warns about the connection.
				if (!MyApp.isOnline()) {
					Utils.toast(R.string.connection_error, getActivity());
				}
			}

			public void onFailure() {
				int msg = R.string.loading_error;
					// A numeric id names one set (the drawer's "GAL" names all). The offline check
					// comes after, so connection_error wins over no_photos.
					if (id.matches("[0-9]+") && Integer.parseInt(id)>0){
						msg = R.string.no_photos;
					}
				if (!MyApp.isOnline()) {
					msg = R.string.connection_error;
				}
				loadingMessage(msg);

			}

			// Closes whichever progress UI this call opened, chosen by the same showloading flag.
			public void onFinish() {
				if (showloading){
					hideLoading();
				}else{
					mPullRefresh.stopRefresh();
				}
			}
		});
	}

	/**
	 * Keeps its own rows and overrides getCount and getItem, so the internal list of ArrayAdapter
	 * stays empty and is not used.
	 */
	public class GalleryAdapter extends ArrayAdapter<GalleryRow> {

		private Context context;
		private ArrayList<GalleryRow> rows = new ArrayList<GalleryRow>();

		public GalleryAdapter(Context context, ArrayList<GalleryRow> rows) {
			// Only the layout id goes to the superclass and no data is passed.
			super(context, R.layout.gallery_row);
			this.context = context;
			this.rows = rows;
		}



		@SuppressLint("ViewHolder") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call and convertView is ignored, so each listener
			// and visibility is set from scratch.
			View itemView = inflater.inflate(R.layout.gallery_row, parent, false);
			itemView.setOnClickListener(
					new View.OnClickListener() {
						 public void onClick(View v) {
							 // SlideView receives the row position as "index" together with the
							 // category id, not the row's own id.
							 startActivity(
									 new Intent(getActivity(),SlideView.class)
											 .putExtra("index", position)
											 .putExtra("catid", id)
											 .putExtra("title", rows.get(position).title));
						}
					});

			TextView title = (TextView) itemView.findViewById(R.id.title);
			title.setText(rows.get(position).title);


			TextView time = (TextView) itemView.findViewById(R.id.time);
			// The time value is narrowed to an int before TimeAgo formats it.
			time.setText(TimeAgo.getTimeAgo(rows.get(position).time.intValue(),getActivity()));


			TextView photoby = (TextView) itemView.findViewById(R.id.photoby);
			photoby.setText(rows.get(position).source);


			ImageView imView = (ImageView) itemView.findViewById(R.id.img_main);
			imView.setImageResource(R.drawable.loading_pic);
			// The cover uses the full url of the first image, while the thumbnails below use the
			// low_res field.
			imageLoader.DisplayImage(rows.get(position).images.get(0).url, imView);
			// The thumbnails start hidden and are shown only when a row has more than one image.
			itemView.findViewById(R.id.img1).setVisibility(View.GONE);
            itemView.findViewById(R.id.img2).setVisibility(View.GONE);
            itemView.findViewById(R.id.img3).setVisibility(View.GONE);
            Button btn1 = (Button) itemView.findViewById(R.id.button1);
            // The count includes the cover image.
            btn1.setText(String.valueOf(rows.get(position).images.size()));
            Button btn2 = (Button) itemView.findViewById(R.id.button2);
            btn2.setText(String.valueOf(rows.get(position).comments));
            // Opens ShowComments for this row's id, while button1 only shows the image count.
            btn2.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ShowComments.class)
                                    .putExtra("id", rows.get(position).id));
                        }
                    });

            itemView.findViewById(R.id.button3).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the title and the url on separate lines.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, rows.get(position).title + "\n" +  rows.get(position).url);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
                        }
                    });
			// Images at indexes 1 to 3 fill img1 to img3. For example, with 3 images img1 gets
			// index 1, img2 gets index 2, and img3 is visible but left blank.
			if (rows.get(position).images.size()>1) {
				ImageView img1 = (ImageView) itemView.findViewById(R.id.img1);
				ImageView img2 = (ImageView) itemView.findViewById(R.id.img2);
				ImageView img3 = (ImageView) itemView.findViewById(R.id.img3);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                // Cleared first, so a slot with no matching image stays empty and does not keep a
                // placeholder.
                img2.setImageResource(0);
                img3.setVisibility(View.VISIBLE);
                img3.setImageResource(0);
				img1.setImageResource(R.drawable.loading_pic);
				imageLoader.DisplayImage(rows.get(position).images.get(1).low_res, img1);
                if (rows.get(position).images.size()>2) {
                    img2.setImageResource(R.drawable.loading_pic);
                    imageLoader.DisplayImage(rows.get(position).images.get(2).low_res, img2);
                }
                if (rows.get(position).images.size()>3) {
                    img3.setImageResource(R.drawable.loading_pic);
                    imageLoader.DisplayImage(rows.get(position).images.get(3).low_res, img3);
                }
			}
			return itemView;
		}




		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public GalleryRow getItem(int i) {
			return rows.get(i);
		}



		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

}
