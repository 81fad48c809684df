/*
 * Static helpers shared across the app: stream copying, tag stripping, MD5 hex hashing, cookie
 * strings built from stored user settings, URL form encoding, asset HTML loading, toasts and
 * dialogs, bitmap download, and parsing of app-scheme and web links into three-element string
 * arrays. No state is kept between calls. cookiesHeader reads session and user values from MyApp
 * each time it runs. Both link parsers try their patterns in a fixed order and return the first
 * match, or null.
 */
package com.almemex.mobile.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.almemex.mobile.MyApp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Copies until the input reports end of stream (-1), in chunks of at most 1024 bytes; neither
	 * stream is closed here, so the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os){
		try
		{
			final int buffer_size=1024;
			byte[] bytes=new byte[buffer_size];
			while(true)
			{
				//Read bytes from input stream

				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					break;

				//Write bytes to output stream
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){
			// the caller must not take a cut copy for a whole one
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * The reluctant pattern removes each tag on its own, so "<b>hi</b>" becomes "hi"; null or
	 * empty input is returned as is, and a tag split across lines stays because '.' does not match
	 * line breaks.
	 */
	public static String html2text(String string) {
        Pattern REMOVE_TAGS = Pattern.compile("<.+?>");
        return string == null || string.length() == 0 ? string
                : REMOVE_TAGS.matcher(string).replaceAll("");
    }
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, or "" if no MD5 provider exists.
	 */
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest
	                .getInstance("MD5");
	        digest.reset();
	        digest.update(s.getBytes());
	        byte[] digestArray = digest.digest();
	        // Create Hex String
	        String code = new BigInteger(1,digestArray).toString(16);
	        // Pad with leading zeros to 32 hex digits
	        while (code.length() < 32) {
	        	code = "0" + code;
	        }
	        return code;
	 
	    } catch (NoSuchAlgorithmException e) {
	        return "";
	    }
	}
	
	public static String cookiesHeader() {
		// Uses a fixed default domain for the domain attribute.
		return cookiesHeader("api.dailypaper.example");
	}
	public static String cookiesHeader(String domain) {
		// Only the user name is URL-encoded; session id, user id, password and hashed device id
		// are inserted as stored.
		String cookies = "gid=5;path=/;" +"domain=" + domain + ";" +
				"sid=" + MyApp.getUserSettings().getSessionID() + ";" +
				"uid=" + MyApp.getUserSettings().getUserID() + ";" +
				"pass=" + MyApp.getUserSettings().getUserPass() + ";" +
				"uname=" + Utils.URLEncode(MyApp.getUserSettings().getUserName()) + ";" + 
				"did=" + MyApp.getHashedDeviceId();
		return cookies;
	}
	
	public static String buildCookie(String key, String val,String domain){		
		// For example, ("sid", "abc", "d") gives "sid=abc; Domain=d; path=/".
		return key + "=" + val + "; Domain=" + domain + "; path=/";
	}
	
	/**
	 * @param cid
	 * @return True if cid contains "TAG" or "LST"
	 */
	public static boolean isDigital(String cid){
		// Case-sensitive substring test anywhere in cid, so "xTAG1" is true and "tag" is false; a
		// null cid throws NullPointerException.
		return cid.contains("TAG") || cid.contains("LST");
	}
	
	public static void toast(int msgid,Context context){
		// Short duration for resource messages; the String overload below shows for the long
		// duration.
		Toast.makeText(context, context.getResources().getString(msgid), Toast.LENGTH_SHORT).show();
	}
	
	public static void toast(String msg,Context context){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static String getString(int id,Context c){
		return c.getResources().getString(id);
	}
	
	/**
	 * Form encoding in UTF-8, so "a b&c" becomes "a+b%26c"; if the charset were refused, the input
	 * is returned unchanged.
	 */
	public static String URLEncode(String web_page){
		String sres = web_page;
		try { 
			sres = URLEncoder.encode(web_page, "UTF-8");
		}
		catch(UnsupportedEncodingException e1){
		}
		return sres;
	}
	
	public static String URLDecode(String web_page){
		String sres = web_page;
		try { 
			// Reverses URLEncode, turning '+' back into a space.
			sres = URLDecoder.decode(web_page, "UTF-8");
		}
		catch(UnsupportedEncodingException e1){
		}
		return sres;
	}
	
	public static String fixNumbers(String str){
		// Each of ten numeric character references is swapped for one ASCII digit, in ascending
		// order from 0 to 9; other text is untouched.
		return str.replace("&#1632;", "0")
				.replace("&#1633;", "1")
				.replace("&#1634;", "2")
				.replace("&#1635;", "3")
				.replace("&#1636;", "4")
				.replace("&#1637;", "5")
				.replace("&#1638;", "6")
				.replace("&#1639;", "7")
				.replace("&#1640;", "8")
				.replace("&#1641;", "9");
	}
	
	public static String getHtml(String file,Context context){
		String html = "";
		try {
	        InputStream is = context.getAssets().open(file.replace("file://", ""));
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        html = new String(buffer);
	    } catch (IOException e) {
	    }
		
		// Returns "" when the asset cannot be opened or read.
		return html;
	}
	
	public static String getHtml(String file,String content,Context context){
		String html = "";
		try {
	        InputStream is = context.getAssets().open(file.replace("file://", ""));
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        html = new String(buffer);
	    } catch (IOException e) {
	    }
		// Replaces every "%body%" in the template with content; if loading failed, the result
		// stays "".
		html = html.replace("%body%", content);
		
		return html;
	}
	
	public static void messageBox(String msg,Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("الصحيفة", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static Bitmap getURLBitmap(String iURL) throws IOException {
		URL imageUrl = new URL(iURL);
		HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
		// Connecting and reading each wait at most 30 seconds; IOExceptions reach the caller.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		// BitmapFactory returns null when the bytes cannot be decoded as an image.
		Bitmap bitmap = BitmapFactory.decodeStream(bis);
		bis.close();
		is.close();

		return bitmap;
	}
	
	public static int getNewsID(String page){
		page = page.toLowerCase(Locale.ENGLISH);
		page = page.replace("www.", "");
		
		int nid = 0;
		String regex = "http://dailypaper.example/news/([0-9]+).html";
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(page);
		// find() matches anywhere in the string; for ".../news/123.html" this returns 123.
		if (m.find()) {
			nid = Integer.parseInt(m.group(1));
		}
		else{
			regex = "http://dailypaper.example/([a-z]+)/news-([0-9]+).html";
			m = Pattern.compile(regex).matcher(page);
			if (m.find()) {
				// Group 2 is the number after "news-", since group 1 holds the section name; no
				// match at all leaves 0, and digits beyond int range throw NumberFormatException.
				nid = Integer.parseInt(m.group(2));
			}
		}
		return nid;
	}
	
	/**
	 * Returns {id, text, type} with type "news", "cat", "tag", "sup" or "pdf", or null if no
	 * pattern matches.
	 */
	public static String[] almemexUrl(String page){
		page = page.toLowerCase(Locale.ENGLISH);
		String[] res = null;
		
		String regex = "almemex://read/([0-9]+)";	
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(page);
		if(m.find()){
			// Only the id is known for a read link, so the middle slot is "".
			res = new String[]{ m.group(1),"","news" };
		}
		else{
			regex = "almemex://category/([0-9]+)/([a-zA-Z]+)";	
			r = Pattern.compile(regex);
			m = r.matcher(page);
			if(m.find()){
				res = new String[]{ m.group(1),m.group(2),"cat" };
			}
			else{
				regex = "almemex://tag/([0-9]+)/(.*)";	
				r = Pattern.compile(regex);
				m = r.matcher(page);
				if(m.find()){
					String text = m.group(2);
					text = Utils.URLDecode(text.replace("-", " "));
					res = new String[]{ m.group(1),text,"tag" };
				}
				else{
					regex = "almemex://supplements/([a-zA-Z]+)";	
					r = Pattern.compile(regex);
					m = r.matcher(page);
					if(m.find()){
						// A supplement has no numeric id, so its name fills both the first and
						// second slots.
						res = new String[]{ m.group(1),m.group(1),"sup" };
					}
					else{
						regex = "almemex://pdf/([0-9]+)/([a-zA-Z]+)";	
						r = Pattern.compile(regex);
						m = r.matcher(page);
						if(m.find()){
							res = new String[]{ m.group(1),m.group(2),"pdf" };
						}
					}
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Same {first, second, type} shape as almemexUrl, but for web links; a news link puts the id
	 * second with "0" first.
	 */
	public static String[] parseUrl(String page){
		page = page.toLowerCase(Locale.ENGLISH);
		page = page.replace("www.", "");
		String[] res = null;
		
		String regex = "http://dailypaper.example/news/([0-9]+).html";	
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(page);
		if (m.find()) {
			res = new String[]{ "0",m.group(1),"news" };
		}
		else{
			regex = "http://dailypaper.example/([0-9]+)/news/category/([a-zA-Z]+)/1.html";
			m = Pattern.compile(regex).matcher(page);
			if(m.find()){
				res = new String[]{ m.group(1),m.group(2),"cat" };
			}
			else{
				regex = "http://dailypaper.example/tag/([0-9]+)/(.*).html";
				m = Pattern.compile(regex).matcher(page);
				if(m.find()){
					String text = m.group(2);
					text = Utils.URLDecode(text.replace("-", " "));
					res = new String[]{ m.group(1),text,"tag" };
				}
				else{
					// Tested before the numbered form, so the bare listing page yields id "0".
					regex = "http://dailypaper.example/majalis.html";
					m = Pattern.compile(regex).matcher(page);
					if(m.find()){
						res = new String[]{ "0","","majalis" };
					}
					else{
						regex = "http://dailypaper.example/majalis/([0-9]+).html";
						m = Pattern.compile(regex).matcher(page);
						if(m.find()){
							res = new String[]{ m.group(1),"","majalis" };
						}
						else{
							regex = "http://dailypaper.example/mobile/supplements-([a-zA-Z]+).html";
							m = Pattern.compile(regex).matcher(page);
							if(m.find()){
								res = new String[]{ m.group(1),"","sup" };
							}
							else{
								regex = "http://dailypaper.example/mobile/pdf-([0-9]+)-([a-zA-Z]+).html";
								m = Pattern.compile(regex).matcher(page);
								if(m.find()){
									res = new String[]{ m.group(1),m.group(2),"pdf" };
								}
								else{
									// The '?' is escaped so the query string matches literally;
									// this form and the one above both yield type "pdf".
									regex = "http://dailypaper.example/pdf/index.php\\?issue=([0-9]+)&cat=([a-zA-Z]+)";
									m = Pattern.compile(regex).matcher(page);
									if(m.find()){
										res = new String[]{ m.group(1),m.group(2),"pdf" };
									}
								}
							}
						}
					}
				}
			}
		}
		
		return res;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date d){
		// Builds a new formatter per call, with Arabic literal text between the date and a 12-hour
		// time with AM/PM marker.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy/MM/dd" + "م - " + "الساعة hh:mma",new Locale("ar"));  
		return dt.format(d);
	}
	
	public static String readableFileSize(long size) {
	    // Zero or negative sizes return "0" with no unit.
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "Kb", "Mb", "Gb", "Tb" };
	    // Counts whole 1024 steps; for 1536 this is 1, giving 1536/1024 = 1.5 and "1.5 Kb".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
}
