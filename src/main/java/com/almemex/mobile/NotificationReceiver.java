/*
 * Turns a Pushwoosh push broadcast into an activity launch. The launch intent carries every push
 * extra plus a JSON copy under PUSH_RECEIVE_EVENT. The "u" extra is parsed into UserData and
 * chooses the target: id 0 opens NotificationMessage with the push title, any other id opens Main
 * with "id", and a type with no id opens Main with the pw_ extras. Any other case launches the
 * plain launcher intent. After starting the activity, the receiver calls postHandlePush.
 */
package com.almemex.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pushwoosh.internal.PushManagerImpl;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            Gson gson = new Gson();
            UserData ud = null;

            Bundle extras = PushManagerImpl.preHandlePush(context, intent);
            // A null bundle from preHandlePush means nothing is launched.
            if (extras != null) {

                JSONObject data = PushManagerImpl.bundleToJSON(extras);

                Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                mainIntent.putExtras(extras);
                mainIntent.putExtra("PUSH_RECEIVE_EVENT", data.toString());

                try {
                    // Malformed JSON is swallowed, which leaves ud null and keeps the launcher
                    // intent.
                    ud = gson.fromJson(extras.getString("u"), UserData.class);
                } catch (JsonSyntaxException jse) {}

                if (ud != null) {

                    if (ud.id != null) {

                        // For example, u = {"id":0} shows the title as a message, and {"id":15}
                        // opens Main with id "15". A replacement intent drops the other push
                        // extras.
                        if (ud.id == 0) {
                            mainIntent = new Intent(context, NotificationMessage.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            mainIntent.putExtra(NotificationMessage.EXTRA_MSG_TEXT, extras.getString("title"));

                        } else {

                            mainIntent = new Intent(context, Main.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            mainIntent.putExtra("id", ud.id.toString());
                        }

                    } else if (ud.type != null) {

                        mainIntent = new Intent(context, Main.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        mainIntent.putExtra("pw_title", ud.title);
                        mainIntent.putExtra("pw_link", ud.link);
                        mainIntent.putExtra("pw_type", ud.type);
                    }
                }

                context.startActivity(mainIntent);
                PushManagerImpl.postHandlePush(context, intent);
            }
        }
    }

    /**
     * Gson fills these fields by name from the "u" JSON. Because id is checked before type, id
     * wins when both are present.
     */
    public class UserData {

        public Integer id = null;
        public String link;
        public String title;
        public String type = null;

        public UserData() {
        }

    }


}
