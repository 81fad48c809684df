/*
 * Issue info with two news row lists under COM and RED.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class TopNews {
	public IssueInfo info;
	public TopContent content;

	public class TopContent {

		public ArrayList<NewsRow> COM, RED;
	}
}
