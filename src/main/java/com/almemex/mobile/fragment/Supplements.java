/*
 * Shows supplements as a grid: with an empty id the top-level categories, otherwise the issues of
 * one category, both fetched through MyApp.getAPI().getSup. loadData shows the loading panel, then
 * either fills the grid with the matching adapter or, when the server answers with a
 * MessageResult.MessageData, shows a subscription prompt whose button starts InAppView for a
 * result. Tapping a category pushes a nested Supplements for that category, and tapping an issue
 * pushes a Category (text) or Pdf fragment. Inside Tabs the ARG_TABS flag delays the first load
 * until the page first becomes visible. onStart and onStop send and clear a screen name built from
 * the id.
 */
package com.almemex.mobile.fragment;

import android.BaseLazyFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almemex.mobile.InAppView;
import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.model.Sup;
import com.almemex.mobile.model.SupCategory;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.TaskHandler;

import java.util.ArrayList;

public class Supplements extends BaseLazyFragment {

	/**
	 * Empty means the top-level list; onStart and loadData branch on it, and the issue click
	 * handlers pass it on to Category and Pdf.
	 */
	private String id = "";
	public static final String ARG_ID = "id";
	public static final String ARG_TITLE = "title";
	public static final String ARG_TABS = "tabs";

	private Context context;
	private String pageid;
	private ImageLoader imageLoader;
	private GridView list;
	private View rootView;

	/**
	 * Set from ARG_TABS; when true the first load waits for onFirstUserVisible instead of running
	 * in onCreateView.
	 */
	private boolean tabspage = false;

	/**
	 * Request code for the subscription activity; onActivityResult reloads for this code whatever
	 * the result code is.
	 */
	private static final int SUBSCRIBE_REQUEST = 100;

	public static Fragment newInstance(String id, String title) {
		Fragment fragment = new Supplements();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, which holds for instances built by newInstance or
		// by Tabs, since both set arguments.
		id = getArguments().getString(ARG_ID);
		getActivity().setTitle(getArguments().getString(ARG_TITLE));

		// Guarded with containsKey so fragments built by newInstance, which does not set ARG_TABS,
		// keep false.
		if (getArguments().containsKey(ARG_TABS)) {
			tabspage = getArguments().getBoolean(ARG_TABS);
		}

		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle(getActivity().getTitle());
			getActivity().getActionBar().setSubtitle("");
		}

		context = getContext();

		MyApp.updateAppColor(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		imageLoader = new ImageLoader(context);

		rootView = inflater.inflate(R.layout.supplements, container, false);

		list = (GridView) rootView.findViewById(R.id.lstSup);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long rowId) {
				// The row type decides the action, because the grid holds Sup.Category rows on the
				// top-level page and SupCategory.Content rows on a category page.
				if (parent.getItemAtPosition(position) instanceof Sup.Category) {
					Sup.Category item = (Sup.Category) parent.getItemAtPosition(position);
					MyApp.gaSendEvent("UX", "Click", "Sup " + item.id);

					// Category
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					// Opens this same fragment one level down; with a non-empty id its loadData
					// requests that category's issues.
					transaction.replace(R.id.content_frame,
							Supplements.newInstance(item.id, item.title));
					transaction.addToBackStack(null);
					transaction.commit();
				}
				else if (parent.getItemAtPosition(position) instanceof SupCategory.Content) {
					SupCategory.Content item = (SupCategory.Content) parent.getItemAtPosition(position);
					
					// The issue's date is stored on the shared API object before either reader is
					// opened, in both branches below.
					MyApp.getAPI().setIssueDate(item.date);
					
					// check if PDF or article
					if (item.type == 1) {
						MyApp.gaSendEvent("UX", "Click", id + " Text");
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.content_frame,
								Category.newInstance(id, item.title()));
						transaction.addToBackStack(null);
						transaction.commit();
					} else {
						MyApp.gaSendEvent("UX", "Click", id + " PDF");
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.content_frame,
								Pdf.newInstance(id, item.title()));
						transaction.addToBackStack(null);
						transaction.commit();
					}
				}
			}
		});

		// Outside tabs the data loads as soon as the view exists; inside tabs onFirstUserVisible
		// does it once.
		if (!tabspage) {
			loadData();
		}

		return rootView;
	}

	@Override
	public void onFirstUserVisible() {
		if (tabspage) {
			loadData();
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
		String title = "Supplements Screen";
		// For id "12" this gives pageid "supplements/12" and title "Supplements/12 Screen"; onStop
		// clears the same pageid.
		if (id.isEmpty()) {
			pageid = "supplements/main";
		} else {
			pageid = "supplements/" + id;
			title = "Supplements/" + id + " Screen";
		}
		MyApp.gaSendScreenName(context, pageid, title);
	}

	@Override
	public void onStop() {
		super.onStop();
		MyApp.gaSendClearScreen(pageid);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SUBSCRIBE_REQUEST) {
			this.loadData();
		}
	}

	// Shows the server message with a button that opens the subscription page.
	public void plusMessage(MessageResult.MessageData data) {
		// Shown by loadData when the server returns a message instead of rows; the next
		// showLoading hides it again.
		rootView.findViewById(R.id.plusMessage).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.txtServerMessage))
				.setText(data.message);
		Button action = ((Button) rootView.findViewById(R.id.btnAction));
		Button close = ((Button) rootView.findViewById(R.id.btnClose));
		// With a session ID the action button gets a different Arabic label; otherwise it keeps
		// the layout's text.
		if (MyApp.getUserSettings().getSessionID() != null) {
			action.setText("الإشتراك الآن");
		}
		// Button action click listener
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result so that coming back with SUBSCRIBE_REQUEST reloads the
				// list.
				startActivityForResult(new Intent(getActivity(), InAppView.class)
		        .putExtra("url", "http://www.newsportal.example/services/plans")
		        .putExtra("title", "الإشتراك في الموقع"), SUBSCRIBE_REQUEST);
			}
		});
		// The close button is hidden here; its listener reloads the data and then hides the panel.
		close.setVisibility(View.GONE);
		// Button close click listener
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
				clearPlusMessage();
			}
		});
	}

	public void clearPlusMessage() {
		rootView.findViewById(R.id.plusMessage).setVisibility(View.GONE);
	}

	public void showLoading() {
		// Hides any subscription prompt first, so a reload replaces the prompt with the loading
		// panel.
		clearPlusMessage();
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
	}

	public void loadData() {
		showLoading();
		MyApp.getAPI().getSup(id, new TaskHandler() {
			@Override
			public void onSuccess(Object result) {
				// A message result hides the loading panel before the prompt appears, so the
				// prompt is not covered.
				if (result instanceof MessageResult.MessageData) {
					hideLoading();
					plusMessage((MessageResult.MessageData) result);
				} else {
					// The id decides which element type the list holds: an empty id means
					// Sup.Category rows, otherwise SupCategory.Content rows.
					if (id.isEmpty()) {
						@SuppressWarnings("unchecked")
						ArrayList<Sup.Category> rows = (ArrayList<Sup.Category>) result;
						list.setAdapter(new SupAdapter(context, rows));
					} else {
						@SuppressWarnings("unchecked")
						ArrayList<SupCategory.Content> rows = (ArrayList<SupCategory.Content>) result;
						list.setAdapter(new SupCategoryAdapter(context, rows));
					}
					// The loading panel stays up until the adapter is set.
					hideLoading();
				}
			}
		});
	}

	/**
	 * Adapter for top-level categories. It holds the caller's list, so removing index 9 shrinks
	 * that list too; with fewer than ten rows nothing is removed.
	 */
	public class SupAdapter extends ArrayAdapter<Sup.Category> {
		private Context mContext;
		private ArrayList<Sup.Category> rows;

		public SupAdapter(Context c, ArrayList<Sup.Category> rows) {
			super(c, R.layout.sup_cat_item);
			mContext = c;
			this.rows = rows;
			// the tenth category is not shown
			if (this.rows.size() > 9)
				this.rows.remove(9);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call and ignores convertView; the placeholder image is
			// set first and ImageLoader then shows the row's image in that view.
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater.inflate(R.layout.sup_cat_item, parent, false);

			TextView title = (TextView) gridView.findViewById(R.id.title);
			TextView count = (TextView) gridView.findViewById(R.id.count);
			title.setText(rows.get(position).title);
			count.setText(rows.get(position).count);

			ImageView imView = (ImageView) gridView.findViewById(R.id.img);
			imView.setImageResource(R.drawable.loading_pic);
			imageLoader.DisplayImage(rows.get(position).image, imView);

			return gridView;
		}

		/**
		 * Count and items come from rows, not from ArrayAdapter's own storage, which the super
		 * constructor leaves empty.
		 */
		public int getCount() {
			return rows.size();
		}

		public boolean hasStableIds() {
			return true;
		}

		public Sup.Category getItem(int position) {
			return rows.get(position);
		}
	}

	/**
	 * Adapter for one category's issues; each cell offers a PDF button and, unless the issue's
	 * type is 3, a text button.
	 */
	public class SupCategoryAdapter extends ArrayAdapter<SupCategory.Content> {
		private Context mContext;
		private ArrayList<SupCategory.Content> rows;

		public SupCategoryAdapter(Context c, ArrayList<SupCategory.Content> rows) {
			super(c, R.layout.sup_item);
			mContext = c;
			this.rows = rows;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater.inflate(R.layout.sup_item, parent, false);

			TextView title = (TextView) gridView.findViewById(R.id.title);
			title.setText(rows.get(position).title());

			ImageView imView = (ImageView) gridView.findViewById(R.id.img);
			imView.setImageResource(R.drawable.loading_pic);
			imageLoader.DisplayImage(rows.get(position).image, imView);

			// position is final so each listener reads the row it was created for; both listeners
			// set the issue date before opening the reader, as the grid click handler does.
			View.OnClickListener readPDF = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApp.getAPI().setIssueDate(rows.get(position).date);
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame,
							Pdf.newInstance(id, rows.get(position).title()));
					transaction.addToBackStack(null);
					transaction.commit();
				}
			};

			gridView.findViewById(R.id.btn_pdf).setOnClickListener(readPDF);

			View.OnClickListener readTXT = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApp.getAPI().setIssueDate(rows.get(position).date);
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame,
							Category.newInstance(id, rows.get(position)
									.title()));
					transaction.addToBackStack(null);
					transaction.commit();
				}
			};

			gridView.findViewById(R.id.btn_txt).setOnClickListener(readTXT);

			// Type 3 rows show only the PDF button; visibility is set in both branches so every
			// cell gets an explicit state.
			if (rows.get(position).type == 3) {
				gridView.findViewById(R.id.btn_txt).setVisibility(View.GONE);
			} else {
				gridView.findViewById(R.id.btn_txt).setVisibility(
						View.VISIBLE);
			}

			return gridView;
		}

		public int getCount() {
			return rows.size();
		}

		public boolean hasStableIds() {
			return true;
		}

		public SupCategory.Content getItem(int position) {
			return rows.get(position);
		}
	}
}
