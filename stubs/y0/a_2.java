// Stand-in for the app-log SDK (a_2): a device id made per install, b() (null before init); events are logged.
package y0;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class a_2 {
    private static String deviceId;

    public static void init(Context context, String appId) {
        SharedPreferences preferences = context.getSharedPreferences("applog_" + appId, Context.MODE_PRIVATE);
        if (!preferences.contains("did")) {
            preferences.edit().putString("did", UUID.randomUUID().toString()).apply();
        }
        deviceId = preferences.getString("did", null);
    }

    public static String b() {
        return deviceId;
    }

    public static void onEvent(String event, Map params) {
        Log.d("AppLog", event + " " + params);
    }
}
