/*
 * Supplement data: category entries in content, plus the Supplement type that home news uses.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class Sup {

	public ArrayList<Category> content;

	static public class Category {
		public String id, id_lower, title, count, image;
	}

	static public class Supplement {
		public String type, ncid, name, info, pic;
	}

}
