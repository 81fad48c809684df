/*
 * Gallery listing that pairs issue info with a list of gallery rows.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class Gallery {
	public IssueInfo info;
	public ArrayList<GalleryRow> content;
}
