/*
 * Pairs issue info with content that holds two lists: EST entries with text, name and month, and
 * LIT entries with date and text.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class EstNews {
	public IssueInfo info;
	public ESTContent content;

	public static class EST {
		public String text, name;
		public Integer month;


	}

	public static class LIT {
		public String date, text;

	}

	public static class ESTContent {
		public ArrayList<EST> EST;
		public ArrayList<LIT> LIT;

	}
}
