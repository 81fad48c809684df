/* Stand-in for em.app.tracker's PersistentCookieStore (not served here): cookies kept in SharedPreferences. */
package em.app.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentCookieStore {
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
