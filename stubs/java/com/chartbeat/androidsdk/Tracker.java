/* Stand-in for the Chartbeat SDK (a tracking service, not served here): calls are accepted and dropped. */
package com.chartbeat.androidsdk;

import android.content.Context;

public class Tracker {
    public static boolean DEBUG_MODE = false;

    public static void setupTracker(String accountId, String domain, Context context) {
    }

    public static void trackView(Context context, String viewId, String title) {
    }

    public static void userLeftView(String viewId) {
    }

    public static void setSections(String sections) {
    }

    public static void setAuthors(String authors) {
    }
}
