/*
 * Majalis listing with related news rows and nested lists of items that carry contact, place and
 * map data.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class Majalis {
	
	public ArrayList<NewsRow> news;
	public ArrayList<ArrayList<MajlisItem>> content;
	
	
	static public class MajlisItem {
		
		public String image, tel, title,location, info;
		public Float lat, lng;
		public Integer id, day, news;
		public Integer upload, mapzoom;
		/**
		 * ad starts at 0 unless a value is set.
		 */
		public Integer ad = 0;
		
		/**
		 * Takes the text before the first dash, trimmed, so "A - B" gives "A". A null location
		 * gives an empty string.
		 */
		public String getCity(){
			return location == null ? "" : location.split("-")[0].trim();
		}
		
		@Override
		public String toString() {
			return title + " " + location;
		}
	}
	

}
