/*
 * Server reply that carries a numeric code and a message.
 */
package com.almemex.mobile.model;

public class MessageResult {

	public MessageData result;

	public static class MessageData {
		public Integer code;
		public String message;

	}
}
