/*
 * Serializable form of a gallery row's fields, without source or the ad helper methods.
 */
package com.almemex.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GallerySerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	public Integer id, comments, time;
	public String title, name, url, issue, cat_title;
	public ArrayList<Image> images;
}
