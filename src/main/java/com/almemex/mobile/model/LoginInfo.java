/*
 * Login response holding the user id, session id, hash, email and photo.
 */
package com.almemex.mobile.model;

public class LoginInfo {

	static public class UserInfo {
		public String user_id, session_id, user_hash, user_email, user_photo;

	}
	public UserInfo result;
}
