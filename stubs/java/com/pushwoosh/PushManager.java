/* Stand-in for the Pushwoosh push SDK (its SDK needs play-services-gcm, which is not served): tags are accepted and reported back. */
package com.pushwoosh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
    }

    /** There is no push server to register this device with. */
    public void registerForPushNotifications() {
    }

    public void unregisterForPushNotifications() {
    }

    public static void setMultiNotificationMode(Context context) {
    }

    public static String getPushwooshHWID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Reports the sent tags back as accepted, with array values written as their list text. */
    public static void sendTags(Context context, final Map<String, Object> tags, final SendPushTagsCallBack callback) {
        callback.taskStarted();
        final Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            Object value = tag.getValue();
            sent.put(tag.getKey(), value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSentTagsSuccess(sent);
            }
        });
    }
}
