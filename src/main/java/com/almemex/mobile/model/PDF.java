/*
 * Issue PDF listing in which each content section has a title and pages, each with a title and
 * link.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class PDF {

	public IssueInfo info;
	public ArrayList<Content> content;

	static public class Page {
		public String title, link;
	}

	static public class Content {
		public String title;
		public ArrayList<Page> files;
	}
}
