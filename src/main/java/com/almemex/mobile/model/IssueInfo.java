/*
 * Issue metadata shared by many responses: dates, issue strings, cover image and year.
 */
package com.almemex.mobile.model;

public class IssueInfo {
	public String date, dateS, issue, issue_info, cover_image;
	public Integer year;

}
