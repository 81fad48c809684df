/*
 * Image with a title, URL, low-res URL and tags. The constructor sets only the title and URL.
 */
package com.almemex.mobile.model;

public class Image {
	

	public String title, url, low_res, tags;


	public Image(String title, String url) {
		this.title = title;
		this.url = url;
	
	}

	
	
}
