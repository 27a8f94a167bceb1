// Stand-in for the GDT action SDK: no ad service is reached; the user id it is given is logged.
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {
    public static void setUserUniqueId(String userId) {
        Log.d("GDTAction", "userUniqueId " + userId);
    }
}
