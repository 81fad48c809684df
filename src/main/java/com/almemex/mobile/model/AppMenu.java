/*
 * Menu data: a list of section strings and a list of menu item lists, each item carrying text
 * fields and an integer cat.
 */
package com.almemex.mobile.model;

import java.util.ArrayList;

public class AppMenu {
	public ArrayList<String> sections;
	public ArrayList<ArrayList<MenuItem>> content;

	static public class MenuItem  {
		public String id, title, image, link, type;
		public Integer cat;
	}

}
