/*
 * Builds and drives the app's side drawer. The constructor wires the list view with a user-info
 * header and a click listener, shows the home screen, then starts an asynchronous menu download.
 * When that download succeeds, syncMenu fills the list with one titled section per menu group.
 * Clicks go to openView, which turns a menu item's type and link into a fragment placed in the
 * content frame, a started activity, or the notification-sections dialog. That dialog sends the
 * chosen section codes to the server and stores them locally only after the server call succeeds.
 */
package com.almemex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almemex.mobile.adapter.MenuAdapter;
import com.almemex.mobile.fragment.AlmemexPages;
import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.Fav;
import com.almemex.mobile.fragment.Gallery;
import com.almemex.mobile.fragment.Majales;
import com.almemex.mobile.fragment.Pdf;
import com.almemex.mobile.fragment.PushTags;
import com.almemex.mobile.fragment.Settings;
import com.almemex.mobile.fragment.Supplements;
import com.almemex.mobile.fragment.Tabs;
import com.almemex.mobile.fragment.Webpage;
import com.almemex.mobile.model.AppMenu;
import com.almemex.mobile.model.HeaderItem;
import com.almemex.mobile.utils.SeparatedListAdapter;
import com.almemex.mobile.utils.SettingsDB;
import com.almemex.mobile.utils.TaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * used to create the side menu (drawer)
 * 
 */
public class ActionDrawer {

	private FragmentActivity context;
	public ListView drawerListView;
	private DrawerLayout drawerLayout;
	/**
	 * Replaced by a fresh adapter on each successful sync; the one made in the constructor is
	 * never attached to the list.
	 */
	private SeparatedListAdapter menuAdp;

	/**
	 * constructor
	 * 
	 * @param activity
	 *            the current page activity
	 */
	public ActionDrawer(FragmentActivity activity) {

		context = activity;
		// setup left menu
		drawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
		new SettingsDB(context);
		// setup user info panel
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View info_view = inflater.inflate(R.layout.user_info, null);

		drawerListView = (ListView) context.findViewById(R.id.drawer);
		// The header is added before any adapter is set, which older ListView versions require;
		// the adapter only arrives later, in syncMenu's callback.
		drawerListView.addHeaderView(info_view);
		menuAdp = new SeparatedListAdapter(activity);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with no menu item behind them, such as the user-info header, fall through
				// and do nothing.
				if (parent.getItemAtPosition(position) instanceof AppMenu.MenuItem) {
					AppMenu.MenuItem item = (AppMenu.MenuItem) parent
							.getItemAtPosition(position);
					// with the category home style, list items show the home screen
					if (MyApp.getUserSettings().homeStyle() == 1
							&& item.link.contains("LST")) {
						showHomeScreen();
						// Closed here because showHomeScreen, unlike openView, does not close the
						// drawer.
						drawerLayout.closeDrawer(drawerListView);
					} else {
						openView(item);
					}
				}
			}
		});
		// load first fragment
		showHomeScreen();
		// sync menu
		syncMenu();
	}

	/**
	 * display the home screen as tabs or category
	 */
	public void showHomeScreen() {
		Fragment frag;
		// Style 1 puts a single category page on the home screen; any other value gives the tabbed
		// home.
		if (MyApp.getUserSettings().homeStyle() == 1)
			frag = Category.newInstance("HOM", "الرئيسية");
		else
			frag = Tabs.newInstance("LST,HOM|الوسط أونلاين,الصحيفة الورقية",
					"الرئيسية");
		FragmentTransaction tx = context.getSupportFragmentManager()
				.beginTransaction();
		tx.replace(R.id.content_frame, frag);
		tx.commit();
	}

	/**
	 * download the side menu
	 */
	public void syncMenu() {
		MyApp.getAPI().getMenu(false, new TaskHandler() {

			@Override
			public void onSuccess(Object result) {

				AppMenu m = (AppMenu) result;
				// build the menu sections
				menuAdp = new SeparatedListAdapter(context,
						R.layout.menu_header);
				// Sections and content are parallel lists: section i's title heads content list i,
				// so content needs at least as many entries as sections.
				for (int i = 0; i < m.sections.size(); i++) {
					// An empty content list ends the callback before setAdapter, so the drawer
					// keeps whatever adapter it already had.
					if (m.content.size() == 0)
						return;
					ArrayList<AppMenu.MenuItem> items = m.content.get(i);
					menuAdp.addSection(new HeaderItem(m.sections.get(i), null,
							null), new MenuAdapter(context, items));
				}
				drawerListView.setAdapter(menuAdp);
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * A type not listed below, or an unmatched sys link, leaves frag null and nothing happens.
	 * Types that start an activity, and pushsettings, also leave frag null, so the drawer stays
	 * open for them. A null type throws, because a Java string switch calls hashCode.
	 */
	public void openView(AppMenu.MenuItem item) {

		// GA TRACK VIEW
		MyApp.gaSendEvent("Main Menu", "Click", item.link);

		// switch view
		Fragment frag = null;
		switch (item.type) {
		case "tabs":
			frag = Tabs.newInstance(item.link, item.title);
			break;
		case "category":
			if (item.link.equalsIgnoreCase("fav")) {
				frag = Fav.newInstance();
			} else {
				frag = Category.newInstance(item.link, item.title);
			}
			break;
		case "tag":
			frag = Category.newInstance("TAG=" + item.link, item.title);
			break;
		case "majalis":
			frag = Majales.newInstance();
			break;
		case "gallery":
			frag = Gallery.newInstance(item.link,item.title);
			break;
		case "news":
			context.startActivity(new Intent(context, NewsView.class)
					.putExtra("id", item.link).putExtra("title", item.title));
			break;
		case "url":
		case "link":
			// load browser
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(item.link)));
			break;
		case "pdf":
			frag = Pdf.newInstance(item.link, item.title);
			break;
		case "email":
			// The link is the recipient address, and the chooser is titled with the item's title.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.fromParts("mailto", item.link, null));
			emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nvia Almemex App");
			context.startActivity(Intent.createChooser(emailIntent, item.title));
			break;
		case "sys":
			// Sys links are matched case-insensitively against fixed keywords; local pages load
			// from file URLs and the map from a fixed web address.
			if (item.link.equalsIgnoreCase("about")) {
				frag = Webpage.newInstance("file://aboutus.html", item.title);
			} else if (item.link.equalsIgnoreCase("contact")) {
				frag = Webpage.newInstance("file://contact.html", item.title);
			} else if (item.link.equalsIgnoreCase("search")) {
				frag = Webpage.newInstance("file://search.html", item.title);
			} else if (item.link.equalsIgnoreCase("social")) {
				frag = AlmemexPages.newInstance();
			} else if (item.link.equalsIgnoreCase("map")) {
				frag = Webpage
						.newInstance(
								"https://www.google.com/maps/place/Almemex+Newspaper/@26.2211526,50.5017525,18.5z/data=!4m2!3m1!1s0x3e49baa537913c35:0xf4b10b92cb3955d6",
								item.title);
			} else if (item.link.equalsIgnoreCase("sup")) {
				frag = Supplements.newInstance("", item.title);
			} else if (item.link.equalsIgnoreCase("pushsettings")) {
				// Shows a dialog rather than a fragment, so frag stays null.
				setupNotifications();
			} else if (item.link.equalsIgnoreCase("pushtags")) {
				frag = PushTags.newInstance();
			} else if (item.link.equalsIgnoreCase("settings")) {
				frag = Settings.newInstance();
			}
			break;
		}

		if (frag != null) {
			// display fragment
			FragmentTransaction tx = context.getSupportFragmentManager()
					.beginTransaction();
			tx.replace(R.id.content_frame, frag);
			tx.commit();
			// close drawer
			drawerLayout.closeDrawer(drawerListView);
		}
	}

	public void setupNotifications() {
		// vals and items are parallel: dialog row i stands for code vals[i], so both arrays must
		// keep the same order and length.
		final String[] vals = {"URG","LLS","LLM"};
		String[] items = { "أهم الأخبار", "رياضة","منوعات" };
		final Set<String> currentItems = MyApp.getUserSettings()
				.getPushSections();
		boolean[] checkedItems = { false, false, false, false, false, false,
				false };
		final ArrayList<String> selectedItems = new ArrayList<String>();
		// Pre-checks rows whose code is already stored and seeds selectedItems with them, so
		// pressing OK without changes resends the current choice.
		if (currentItems != null) {
			for (int i = 0; i < vals.length; i++) {
				if (currentItems.contains(vals[i])){
					selectedItems.add(vals[i]);
					checkedItems[i] = true;
				}
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.notification_categories)
				.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int indexSelected, boolean isChecked) {
								if (isChecked) {
									selectedItems.add(vals[indexSelected]);
								} else if (selectedItems
										.contains(vals[indexSelected])) {
									selectedItems.remove(vals[indexSelected]);
								}
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The local setting is updated only in onSuccess, so a failed save
								// leaves the stored sections as they were; Cancel discards all
								// changes.
								MyApp.getAPI().saveTags(
										generateSectionsTags(selectedItems),
										context, new TaskHandler() {

											@Override
											public void onSuccess(Object result) {
												MyApp.getUserSettings().setPushSections(selectedItems);
											}

											@Override
											public void onFinish() {

											}
										});
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).create();
		dialog.show();
	}

	/**
	 * Wraps the codes as an Object array under the key sections, e.g. URG and LLM give {sections:
	 * [URG, LLM]}.
	 */
	private Map<String, Object> generateSectionsTags(
			ArrayList<String> selectedItems) {
		Map<String, Object> tags = new HashMap<String, Object>();
		tags.put("sections", selectedItems.toArray());
		return tags;
	}
}
