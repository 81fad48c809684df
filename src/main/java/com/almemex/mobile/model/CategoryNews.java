/*
 * Category listing with issue info, a next page number and three lists of news rows.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class CategoryNews {
	public Boolean digital;
	public Integer nextpage;
	public IssueInfo info;
	public ArrayList<NewsRow> content, mainnews, videos;
}
