/*
 * Xiaomi game SDK calls: sign-in answers XIAOMI_LOGIN with the account, and a confirmed exit closes the game.
 */
package org.cocos2dx.javascript.mi;

import android.os.Process;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsbHelper;

public class MiHelper {
    public static void signIn() {
        // A code other than LOGIN_SUCCESS is sent as the fail message, as its number in text.
        MiCommplatform.miLogin(AppActivity.app, (code, uid, session) -> {
            if (code != MiCommplatform.LOGIN_SUCCESS) {
                AppActivity.answer("XIAOMI_LOGIN", String.valueOf(code));
                return;
            }
            HashMap map = new HashMap();
            map.put("result", "success");
            map.put("uid", uid);
            map.put("session", session);
            // On success the answer carries result, uid and session.
            JsbHelper.callbackToTs("XIAOMI_LOGIN", map);
        });
    }

    public static void appExit() {
        MiCommplatform.miAppExit(AppActivity.app, code -> {
            // Only a confirmed exit acts; any other code does nothing and sends no answer to
            // script.
            if (code == MiCommplatform.EXIT_CONFIRMED) {
                AppActivity.app.finish();
                // The activity finishes first, then the process is killed.
                Process.killProcess(Process.myPid());
            }
        });
    }
}
