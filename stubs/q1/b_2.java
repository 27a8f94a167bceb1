// Stand-in for the OpenInstall SDK (b_2): wake-up and install data are the launching link's query as JSON, else empty.
package q1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.model.AppData;

import r1.a_2;
import r1.c_2;

public class b_2 {
    private static String installData = "";

    public static void g(Activity activity) {
        installData = linkData(activity.getIntent());
    }

    public static void f(Intent intent, c_2 adapter) {
        adapter.b(new AppData(linkData(intent)));
    }

    /**
     * Gives empty data until g has run.
     */
    public static void c(a_2 adapter) {
        adapter.b(new AppData(installData));
    }

    /**
     * This only logs; nothing is reported to OpenInstall.
     */
    public static void j() {
        Log.d("OpenInstall", "reportRegister");
    }

    private static String linkData(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || !link.isHierarchical()) {
            return "";
        }
        JSONObject params = new JSONObject();
        for (String name : link.getQueryParameterNames()) {
            params.put(name, link.getQueryParameter(name));
        }
        return params.toJSONString();
    }
}
