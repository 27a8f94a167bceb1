// Stand-in for the Xiaomi game SDK: no Xiaomi service is reached. Sign-in answers a local account, its id made once
// for this install and a new session each time; every exit is confirmed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int EXIT_CONFIRMED = 10001;

    public interface OnLoginProcessListener {
        void finishLoginProcess(int code, String uid, String session);
    }

    public interface OnExitListener {
        void onExit(int code);
    }

    public static void miLogin(Activity activity, OnLoginProcessListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences("mi_account", Context.MODE_PRIVATE);
        if (!preferences.contains("uid")) {
            preferences.edit().putString("uid", String.valueOf(System.currentTimeMillis())).apply();
        }
        listener.finishLoginProcess(LOGIN_SUCCESS, preferences.getString("uid", null), UUID.randomUUID().toString());
    }

    public static void miAppExit(Activity activity, OnExitListener listener) {
        listener.onExit(EXIT_CONFIRMED);
    }
}
