/*
 * Supplement category page: info with paging fields, and content items with number, issue, date
 * and image.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class SupCategory {
	public Info category;
	public ArrayList<Content> content;

	static public class Info {
		public String id, title;
		public Integer page, next_page, count, type;

	}

	static public class Content {
		public String date, image;
		public Integer no, issue, type;

		/**
		 * Builds the label from the fixed text with no and issue, and a null value prints as
		 * "null".
		 */
		public String title() {
			return "رقم: " + no + " - العدد:" + issue;
		}
	}
}
