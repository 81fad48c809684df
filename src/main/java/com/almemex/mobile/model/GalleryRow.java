/*
 * One gallery entry whose name and cat_title also carry ad data, which the helper methods read.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class GalleryRow {

	public Integer id, comments, time;
	public String title, name, url, issue, cat_title, source;
	public ArrayList<Image> images;

	/**
	 * Throws NullPointerException when cat_title is null, and the same holds for name in the
	 * methods below.
	 */
	public boolean isAd() {
		return cat_title.contains("http");
	}

	public boolean isPopupAd() {
		return name.contains("popup:");
	}
	
	public String getAdUrl() {
		return name.length() !=0 ? name.replace("popup:", "http:") : null;
	}
	public String getAdLogUrl() {
		return cat_title.replace("%ads%", "");
	}
	
}
