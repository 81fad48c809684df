/* Stand-in for the Pushwoosh push SDK (its SDK needs play-services-gcm, which is not served): tags are accepted and reported back. */
package com.pushwoosh.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManagerImpl {
    /** The push extras of the intent, or null when it carries none. */
    public static Bundle preHandlePush(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null || extras.isEmpty() ? null : extras;
    }

    public static JSONObject bundleToJSON(Bundle extras) {
        JSONObject json = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                json.put(key, extras.get(key));
            } catch (JSONException e) {
                // a value JSON cannot hold is left out
            }
        }
        return json;
    }

    public static void postHandlePush(Context context, Intent intent) {
    }
}
