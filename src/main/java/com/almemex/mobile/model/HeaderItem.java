/*
 * Header tab entry that pairs a title and a page key with the fragment it shows.
 */
package com.almemex.mobile.model;

import android.support.v4.app.Fragment;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.fragment.Category;

public class HeaderItem {

	public String title, page;
	public Fragment fragment;

	public HeaderItem(String title, String page, Fragment fragment) {

		this.title = title;
		this.page = page;
		this.fragment = fragment;
	}

	/**
	 * Gets the title from the API by page key and then builds a Category fragment from both, so
	 * MyApp.getAPI() must be ready first.
	 */
	public HeaderItem(String page) {

		this.page = page;
		this.title = MyApp.getAPI().getCatTitle(page);
		this.fragment = Category.newInstance(page, title);
	}

	/**
	 * The page key falls back to the title.
	 */
	public HeaderItem(String title, Fragment fragment) {
		this.title = title;
		this.page = title;

		this.fragment = fragment;
	}

}
