/*
 * Reads and writes app settings in the default SharedPreferences: language, theme and font sizes,
 * notification choices, the saved login session, update and cache-expiry timestamps, and one-time
 * flags. Every setter commits synchronously before returning. Several numeric settings are stored
 * as strings and parsed with Integer.parseInt, so a stored non-numeric value throws
 * NumberFormatException. Cache expiry works in pairs: updateCacheTime stores an absolute time
 * under "cet_" plus the MD5 of an id, and isCacheExpire compares the clock against it.
 */
package com.almemex.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.almemex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SettingsDB {
    public SharedPreferences prefs;

    public SettingsDB (Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getLanguage() {
        // Falls back to "ar" until setLanguage has saved a value.
        return prefs.getString("app_lang", "ar");
    }

    public void setLanguage(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_lang", value);
        editor.commit();
    }

    public boolean notificationAlertShown() {
        return prefs.getBoolean("alert_notification", false);
    }

    public void setNotificationAlertShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alert_notification", true);
        editor.commit();
    }

    public boolean pushNewsNotification() {
        return prefs.getBoolean("push_news", true);
    }

    /**
     * Turns news pushes, sound and vibration on together; nothing in this class turns them off
     * again.
     */
    public void runNewsNotification() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("push_news", true);
        editor.putBoolean("play_sound", true);
        editor.putBoolean("vibrate", true);
        editor.commit();
    }
    
    public String lastUpdateTime() {
        Date d = new Date();
        // Seconds since the epoch, matching what saveUpdateTime stores; before any save the
        // current time is returned, so a first call reads as just updated.
        long dd = d.getTime() / 1000;
        return String.valueOf(prefs.getLong("update_time", dd));
    }

    public void saveUpdateTime() {
        Date d = new Date();
        long dd = d.getTime() / 1000;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("update_time", dd);
        editor.commit();
    }

    public boolean showPics() {
        return prefs.getBoolean("show_pics", true);
    }

    public boolean autoRefresh() {
        return prefs.getBoolean("auto_refresh", true);
    }

    public boolean clearCache() {
        return prefs.getBoolean("autoclear_cache", false);
    }

    public Integer mask() {
        // show_name false, the default, gives 1; true gives 0.
        boolean p = prefs.getBoolean("show_name", false);
        if (p) {
            return 0;
        } else {
            return 1;
        }
    }

    public void changeMask() {
        // Flips the stored show_name value, so mask() alternates between 0 and 1 across calls.
        boolean newval = prefs.getBoolean("show_name", false);
        if (newval)
            newval = false;
        else
            newval = true;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_name", newval);
        editor.commit();
    }

    /**
     * Leaves user_email and user_photo untouched, so values from an earlier six-argument save
     * remain.
     */
    public void saveSession (String sid, String uid, String name, String pass) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_id", sid);
        editor.putString("user_id", uid);
        editor.putString("user_name", name);
        editor.putString("user_hash", pass);
        editor.commit();
    }

    public void saveSession (String sid, String uid, String name, String pass, String email, String photo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_id", sid);
        editor.putString("user_id", uid);
        editor.putString("user_name", name);
        editor.putString("user_hash", pass);
        editor.putString("user_email", email);
        editor.putString("user_photo", photo);
        editor.commit();
    }

    public void clearSession() {
        SharedPreferences.Editor editor = prefs.edit();
        // Putting null removes each key, so the getters below fall back to their null defaults.
        editor.putString("session_id", null);
        editor.putString("user_id", null);
        editor.putString("user_name", null);
        editor.putString("user_hash", null);
        editor.putString("user_email", null);
        editor.putString("user_photo", null);
        editor.commit();
    }

    public String getSessionID() {
        return prefs.getString("session_id", null);
    }

    public  String getUserID() {
        return prefs.getString("user_id", null);
    }

    public  String getUserName() {
        return prefs.getString("user_name", null);
    }

    public String getUserPass() {
        return prefs.getString("user_hash", null);
    }

    public String getUserEmail() {
        return prefs.getString("user_email", null);
    }

    public String getUserPhoto() {
        return prefs.getString("user_photo", null);
    }

    public void setFontSize(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fontsize", value);
        editor.commit();
    }

    public int getFontSize() {
        // Scales the stored value by 100: 2 becomes 200, and an unset value gives 0.
        return prefs.getInt("fontsize", 0) * 100;
    }

    public int getImagesQuality() {
        // An unparsable stored string throws NumberFormatException instead of falling back to the
        // default.
        return Integer.parseInt(prefs.getString("images_quality", "0"));
    }

    public int timeFormat() {
        return Integer.parseInt(prefs.getString("timeformat", "0"));
    }

    public int appTheme() {
        return Integer.parseInt(prefs.getString("apptheme", "1"));
    }

    public void setAppTheme(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("apptheme", value);
        editor.commit();
    }

    public int getStatusActionBarColor() {
        // Theme 1, the default, picks the _s1 colour; any other theme number picks the plain one.
        return (appTheme() == 1) ? R.color.actionbar_bg_dark_s1 : R.color.actionbar_bg_dark;
    }

    public int getMainActionBarColor() {
        return (appTheme() == 1) ? R.drawable.actionbar_background_s1 : R.drawable.actionbar_background;
    }

    public int homeStyle() {
        return Integer.parseInt(prefs.getString("homestyle", "0"));
    }

    public boolean isCacheExpire(String id) {
        Calendar c = Calendar.getInstance();
        // 0 means updateCacheTime was never called for this id, which counts as expired.
        long time = prefs.getLong("cet_" + Utils.md5(id), 0);
        if (time == 0) return true;
        // Expired once the clock reaches the stored time; after updateCacheTime("home") at 10:00
        // this returns false until 10:03.
        if (c.getTimeInMillis() > time || c.getTimeInMillis() >= time)
            return true;
        return false;
    }

    public boolean timelineAlert(String nid) {
        boolean setAlert = false;
        // Marks nid the first time it is seen and returns true only then; later calls for the same
        // nid return false.
        if (!prefs.getBoolean("tl_" + nid, false)) {
            setAlert = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("tl_" + nid, true);
            editor.commit();
        }
        return setAlert;
    }

    /* Cache Expire Time */
    public void updateCacheTime(String id, Integer minute) {
        // Stores now plus minute minutes, in milliseconds; a zero or negative minute makes the
        // entry count as expired at the next check.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minute);
        long time = c.getTimeInMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("cet_" + Utils.md5(id), time);
        editor.commit();
    }
    public void updateCacheTime(String id) {
        // Three minutes when no duration is given.
        updateCacheTime(id, 3);
    }

    public int getUserFontSize() {
        return Integer.parseInt(prefs.getString("font_size", "0"));
    }

    public void setUserFontSize(Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Saved as a string, which getUserFontSize parses back.
        editor.putString("font_size", value.toString());
        editor.commit();
    }

    public Set<String> getPushSections() {
        // Returns null until setPushSections has run, so callers must check for it;
        // getTimelineNews instead defaults to an empty set.
        return prefs.getStringSet("notifications_sections", null);
    }

    public Set<String> getTimelineNews() {
        return prefs.getStringSet("notifications_timeline", new HashSet<String>() );
    }

    public void setPushSections(ArrayList<String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        // Copying into a HashSet drops duplicates and list order.
        Set<String> set = new HashSet<String>();
        for (int i=0; i< values.size(); i++) {
            set.add(values.get(i));
        }
        editor.putStringSet("notifications_sections", set);
        editor.commit();
    }

    public void setTimelineNews(Set<String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("notifications_timeline", values);
        editor.commit();
    }

    public String getMainCats() {
        // Codes are appended in this fixed order, each followed by "|", using the shown defaults
        // when a key is unset.
        String cats = "";
        if (prefs.getBoolean("show_lln", true)) cats += "LLN|";
        if (prefs.getBoolean("show_lls", false)) cats += "LLS|";
        if (prefs.getBoolean("show_llm", false)) cats += "LLM|";
        if (prefs.getBoolean("show_llb", false)) cats += "LLB|";
        if (prefs.getBoolean("show_loc",  true)) cats += "LOC|";
        if (prefs.getBoolean("show_int",  true)) cats += "INT|";
        if (prefs.getBoolean("show_bus",  true)) cats += "BUS|";
        if (prefs.getBoolean("show_spt",  true)) cats += "SPT|";
        // With all defaults the result is "LLN|LOC|INT|BUS|SPT" once the trailing "|" is cut; if
        // every flag is off, "LLN|LOC" is used instead.
        if (cats.length() != 0) {
            StringBuilder b = new StringBuilder(cats);
            // Each code adds its own "|", so the last one is always trailing and is the only one
            // removed.
            b.replace(cats.lastIndexOf("|"), cats.lastIndexOf("|")+1, "");
            cats = b.toString();
        } else {
            cats = "LLN|LOC";
        }
        return cats;
    }

    public boolean cookieStoreCleared() {
        // One-time flag: set by setCookieStoreCleared and never reset in this class.
        return prefs.getBoolean("clear_cookie_store", false);
    }

    public void setCookieStoreCleared() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clear_cookie_store", true);
        editor.commit();
    }
}
