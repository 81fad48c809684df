/* Stand-in for the em.app.tracker tracking SDK (not served here): hits are accepted and dropped. */
package em.app.tracker;

import android.content.Context;

public class EmTracker {
    public static EmTracker getInstance(Context context, String domain, String appName, String viewId, String sdkKey, boolean send) {
        return new EmTracker();
    }

    public EmTracker getTracker() {
        return this;
    }
}
