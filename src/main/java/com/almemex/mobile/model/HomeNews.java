/*
 * Home feed data: issue info, videos, main news, supplements and content rows grouped into fixed
 * lists by section code.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class HomeNews {
	public Boolean digital;
	public IssueInfo info;
	public HomeContent content;
	public ArrayList<NewsRow> videos;
	public ArrayList<NewsRow> mainnews;
	public ArrayList<Sup.Supplement> sup;

	public class HomeContent {

		public ArrayList<NewsRow> INT, SPT, LLS;
		public ArrayList<NewsRow> BUS;
		public ArrayList<NewsRow> LOC;
		public ArrayList<NewsRow> LLB, LLM, LLN;

	}
}
