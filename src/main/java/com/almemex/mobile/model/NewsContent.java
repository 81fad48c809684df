/*
 * Article response that combines the article, its issue info and its comments.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class NewsContent {

	public News content;
	public IssueInfo info;
	public ArrayList<Comments.CommentContent> comments;
}
