/*
 * Hosts a ViewPager of tabs described by one string "ids|titles", each half a comma list.
 * newInstance splits and reverses both lists, and onCreate selects the last index, which is the
 * first entry of the string. The pager adapter turns each id into a Gallery, Supplements or
 * Category page with the tabs flag set. cidx tracks the selected tab so that onStart, page changes
 * and onStop send or clear a screen name for it.
 */
package com.almemex.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingTabLayout;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;

public class Tabs extends Fragment {

	private static final String ARG_IDS = "ids";
	private static final String ARG_TITLE = "title";
	private static final String ARG_TITLES = "titles";

	private String[] ids;
	private String[] titles;
	private String title;
	private int cidx = 0;
	private Context mContext = null;

	public static Tabs newInstance(String linkData, String title) {

		// For "A,B|x,y" ids becomes ["B","A"] and titles ["y","x"]; both halves must exist and
		// have equal counts, since pages index ids and titles by the same position.
		String[] data = linkData.split("\\|");
		String[] ids = reverseArray(data[0].split(","));
		String[] titles = reverseArray(data[1].split(","));

		Tabs fragment = new Tabs();
		Bundle args = new Bundle();
		args.putStringArray(ARG_IDS, ids);
		args.putStringArray(ARG_TITLES, titles);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Reverses in place and returns the same array; with an odd length the middle element stays
	 * where it is.
	 */
	public static String[] reverseArray(String[] array) {
		for (int i = 0; i < array.length / 2; i++) {
			String temp = array[i];
			array[i] = array[array.length - i - 1];
			array[array.length - i - 1] = temp;
		}
		return array;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			ids = getArguments().getStringArray(ARG_IDS);
			titles = getArguments().getStringArray(ARG_TITLES);
			title = getArguments().getString(ARG_TITLE);
		}

		mContext = getContext();
		
		// Starts on the last tab, which after the reversal is the first id written in linkData
		// ("A" in the example above).
		cidx = ids.length - 1;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle(title);
			getActivity().getActionBar().setSubtitle("");
		}

		mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mPagerAdapter);
		// Passing false jumps to the start tab without a scroll animation.
		mViewPager.setCurrentItem(cidx, false);

		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.pager_tabs);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps cidx in step with the visible tab so onStop clears the page id that
				// sendStats last sent.
				cidx = position;
				sendStats();
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		sendStats();
	}

	@Override
	public void onStop() {
		super.onStop();
		String pageid = ids[cidx] + " Screen";
		MyApp.gaSendClearScreen(pageid);
	}

	public CategoryPagerAdapter mPagerAdapter;
	public ViewPager mViewPager;

	public void sendStats() {
		String pageid = ids[cidx] + " Screen";
		String pagetitle = titles[cidx];
		MyApp.gaSendScreenName(mContext, pageid, pagetitle);
	}

	public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// "HOM" is expanded into a combined page string that goes to Category.
			String page = ids[position];
			if (page.equals("HOM")) {
				page = "LOC|INT|BUS|SPT";
			}
			
			Fragment fragment;
			
			// contains is tested rather than startsWith, and replace removes every occurrence, so
			// "GAL=5" gives id "5".
			if (page.contains("GAL=")) {
				String id = page.replace("GAL=", "");
				fragment = new Gallery();
				Bundle args = new Bundle();
				args.putString("id", id);
				args.putString("title", title);
				args.putBoolean("tabs", true);
				fragment.setArguments(args);
			}
			else if (page.contains("SUPL=")) {
				String id = page.replace("SUPL=", "");
				fragment = new Supplements();
				Bundle args = new Bundle();
				args.putString(Supplements.ARG_ID, id);
				args.putString(Supplements.ARG_TITLE, title);
				// The tabs flag makes Supplements wait for onFirstUserVisible before loading.
				args.putBoolean(Supplements.ARG_TABS, true);
				fragment.setArguments(args);
			}
			else {
				fragment = new Category();
				Bundle args = new Bundle();
				args.putString("page", page);
				args.putString("title", title);
				args.putBoolean("tabs", true);
				fragment.setArguments(args);
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
