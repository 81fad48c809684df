/*
 * Search response: total count, issue info and rows with id, comments, title, query and category.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class SearchResult {
	public Integer count;
	public IssueInfo info;
	public ArrayList<Rows> content;

	static public class Rows {
		public Integer id, comments;
		public String title, query, cat_title;
	}

}
