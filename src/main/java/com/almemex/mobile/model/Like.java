/*
 * Result of a like action: comment id, liked flag, like count text and message.
 */
package com.almemex.mobile.model;

public class Like {

	public class Result {

		public Integer cid, liked;
		public String likes, msg;
	}

	public Result content;

}
