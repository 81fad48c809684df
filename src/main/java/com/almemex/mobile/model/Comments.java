/*
 * Comment list with issue info, where each comment holds its text, author, likes, time and reply
 * fields.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class Comments {
	public IssueInfo info;
	public ArrayList<CommentContent> content;

	public static class CommentContent {
		public String name, text, time, likes, replyto_name;
		public Integer nid, cid, allow_like, liked, timestamp, replyto;


	}
}
