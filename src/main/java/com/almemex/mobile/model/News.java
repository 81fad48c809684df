/*
 * Full article: ids and counts, text fields, style and attached images.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class News {
	public Integer id, comments, disable_comments, timeline;
	public String title, sub_title, url, source, writer, writer_photo, body, style;
	public ArrayList<Image> images;
}
