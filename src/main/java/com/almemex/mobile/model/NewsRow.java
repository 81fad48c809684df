/*
 * One news list row, which may carry a native ad, with helpers for the image URL, display time and
 * ad check.
 */
package com.almemex.mobile.model;

import android.content.Context;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.utils.TimeAgo;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.gson.annotations.SerializedName;

public class NewsRow {

	public String title, cat_title, time, image, style, hideplaylogo, timeline;
	public Integer id, issue, timestamp, comments;
	public NativeCustomTemplateAd ad;

	/**
	 * Replaces every mob_ with mob3_, so "a/mob_1.jpg" becomes "a/mob3_1.jpg". A null image
	 * throws.
	 */
	public String getImage() {
		return image.replace("mob_","mob3_");
	}

	/**
	 * Maps the JSON key short, which is a Java keyword and can't be a field name.
	 */
	@SerializedName("short")
	public String _short;

	public String name;

	/**
	 * Returns the raw time when the timeFormat() setting is 1 or timestamp is null. Otherwise it
	 * builds a relative time with TimeAgo.
	 */
	public String getTimeAgo(Context context) {
		return MyApp.getUserSettings().timeFormat() == 1 || timestamp == null ? time : TimeAgo.getTimeAgo(timestamp, context);
	}

	public boolean isAd() {
		return style != null && style.equalsIgnoreCase("ad");
	}

}
