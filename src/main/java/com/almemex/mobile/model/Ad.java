/*
 * Holds one ad's content fields, plus string constants for the swiffy and html ad types.
 */
package com.almemex.mobile.model;

public class Ad {
	

	static public String AD_SWIFFY_TYPE = "swiffy";
	static public String AD_HTML_TYPE = "html";
	
	public AdContent ad;
	
	static public class AdContent {
		public String type, html , desc, url, val, logUrl, clickUrl;
		public Integer width, height;
		
	}
}
