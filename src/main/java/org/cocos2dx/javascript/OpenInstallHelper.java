/*
 * Holds two parameter maps, one filled by wake-up data and one by install data, and serves them to
 * script as JSON. init hands the activity and its launch intent to b_2 together with
 * wakeUpAdapter. When wakeUpAdapter is invoked, it parses its data into awakeParams.
 * getInstallParams registers an a_2 callback with b_2.c, and that callback answers
 * GET_INSTALL_PARAMS through JsbHelper.callbackToTs.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fm.openinstall.model.AppData;

import java.util.HashMap;
import java.util.Map;

import q1.b_2;

import r1.a_2;
import r1.c_2;

public class OpenInstallHelper {

    /**
     * Empty wake-up data leaves the previous value in place, so this keeps the last non-empty
     * result.
     */
    private static Map awakeParams;

    private static Map installParams;

    /**
     * Returns {"error":"no params"} when no wake-up data has been parsed yet.
     */
    static String getAwakeParams(){
        if(awakeParams==null){
            Map error = new HashMap();
            error.put("error","no params");
            return JSON.toJSONString(error);
        }
        return JSON.toJSONString(awakeParams);
    }
    static void init() {

        b_2.g(AppActivity.app);
        b_2.f(AppActivity.app.getIntent(), wakeUpAdapter);
    }
    static void getInstallParams(){
        b_2.c(new a_2() {
            @Override
            public void b(AppData appData) {
                String data = appData.getData();
                // An empty data string replies {"error":"no params"}. Otherwise the parsed map is
                // stored in installParams and sent as the reply.
                if(data.length()>0){
                    OpenInstallHelper.installParams = JSON.parseObject(data);
                    JsbHelper.callbackToTs("GET_INSTALL_PARAMS",OpenInstallHelper.installParams);
                }else {
                    HashMap map = new HashMap();
                    map.put("error","no params");
                    JsbHelper.callbackToTs("GET_INSTALL_PARAMS",map);
                }
            }
        });
    }

    static void reportRegister(){
        b_2.j();
    }





    /**
     * Parse failures are caught and dropped, so awakeParams keeps its earlier value.
     */
    static c_2 wakeUpAdapter = new c_2() {
        @Override
        public void b(AppData appData) {
            String data = appData.getData();
            try {
                if(data.length()>0){
                    OpenInstallHelper.awakeParams = JSON.parseObject(data);
                }
                Log.d("OpenInstall", "getWakeUp : res = " + String.valueOf(OpenInstallHelper.awakeParams));
            } catch (Throwable e) {
            }
        }

    };
}
