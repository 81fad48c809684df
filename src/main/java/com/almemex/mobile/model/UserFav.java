/*
 * Paged favorites list: page info with the current, next and total counts and the user id, plus
 * the saved rows.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class UserFav {

	static public class Row {
		public Integer id, comments;
		public String name, time, title, image, issue;

	}

	static public class Page {
		public Integer page, next_page, total, uid;

	}

	public Page page;
	public ArrayList<Row> content;
}
