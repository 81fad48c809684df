/*
 * Navigation menu entry that either launches an Intent or shows a Fragment, and each constructor
 * fills only one of the two.
 */
package com.almemex.mobile.model;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class MenuItem {
	public String title, page;
	public Fragment fragment;
	public int imgid;
	public boolean finishparent;
	public Intent intent;

	/**
	 * Intent entry, in which page and fragment stay null.
	 */
	public MenuItem(String title, int img, boolean finishparent, Intent intent) {
		this.title = title;
		this.imgid = img;
		this.intent = intent;
		this.finishparent = finishparent;
	}

	/**
	 * Fragment entry, in which intent stays null and finishparent stays false.
	 */
	public MenuItem(String title, String page, int img, Fragment fragment) {

		this.title = title;
		this.page = page;
		this.imgid = img;
		this.fragment = fragment;
	}

}
