/*
 * Tag sections, each with an on flag, a title and an id.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class Tags {

	public ArrayList<TagItem> sections;

	public class TagItem {
		public boolean on;
		public String title, id;
	}
}
