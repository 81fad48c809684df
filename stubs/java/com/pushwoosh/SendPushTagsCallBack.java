/* Stand-in for the Pushwoosh push SDK (its SDK needs play-services-gcm, which is not served): tags are accepted and reported back. */
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {
    void taskStarted();

    void onSentTagsSuccess(Map<String, String> tags);

    void onSentTagsError(Exception e);
}
