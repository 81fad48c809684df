/*
 * Issue info plus three news row lists under the FDD, OSP and MON keys.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class MonNews {
	public IssueInfo info;
	public MonContent content;

	public class MonContent {

		public ArrayList<NewsRow> FDD, OSP, MON;

	}
}
