/*
 * Issue info with two news row lists under LLN and UN.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class OnlineNews {
	public IssueInfo info;
	public LLNContent content;

	public class LLNContent {

		public ArrayList<NewsRow> LLN, UN;
	}
}
