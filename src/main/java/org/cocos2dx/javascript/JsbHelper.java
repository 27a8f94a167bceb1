/*
 * Bridges the game's script layer and Android services. Script code calls request with an event
 * name and a JSON string. request parses the string into a map and sends it to a helper or
 * platform call. Results go back through callbackToTs, which runs jsbHelper.emit on the GL thread.
 * Work that finishes on another thread (host lookup, SDK callbacks) also comes back through
 * callbackToTs. Init must run before anything that touches the static activity: callbacks,
 * clipboard, package info and network type all read it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.MiBannerAd;
import org.cocos2dx.javascript.ad.MiNativeExAd;
import org.cocos2dx.javascript.ad.MiRewardAd;
import org.cocos2dx.javascript.mi.MiHelper;
import org.cocos2dx.javascript.util.ShareHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsbHelper extends Activity {
    /**
     * Set only by Init. Every method that reaches the activity depends on it, so calling them
     * earlier dereferences null.
     */
    private static AppActivity activity;

    /**
     * Value read by getIntentStr, written through setIntentStr. When it is null, the GET_INTENT
     * reply carries no result key.
     */
    public static String intentStr;

    /**
     * Latches after the first getIntentStr call, so AppActivity.handleInviteIntent runs at most
     * once through this path.
     */
    public static boolean jsTogetIntentUse = false;

    /**
     * Holds the last exposeStr from a GDTACTION_EVENT_EXPOSE_AD request. The missing key case is
     * stored as the text "null", because String.valueOf is used.
     */
    public static String exposeStr;

    private final static String TAG = "JsbHelper";

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class. It
     * receives the background host-lookup results and passes them to callBackToUI.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JsbHelper.callBackToUI(msg);
        }
    };


    /**
     * Must be called once with the running activity before any bridge call that needs it. A later
     * call replaces the stored activity.
     */
    public static void Init(AppActivity app){
        Log.v(TAG,"init");
        JsbHelper.activity=app;
    }

    /**
     * Expects msg.obj to be a HashMap holding an "eventName" key. The whole map, eventName
     * included, becomes the payload, so script listeners see that key too.
     */
    public static void callBackToUI(Message msg){
        HashMap map = (HashMap)msg.obj;
        final String eventName = map.get("eventName").toString();
        // eventName and map are captured here. The map is serialized later, on the GL thread,
        // inside callbackToTs.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JsbHelper.callbackToTs(eventName,map);
            }
        });
    }

    /**
     * Sets the system clipboard to the "data" value from the request, then always replies
     * COPY_TO_CLIPBOARD with result "success". A missing "data" key copies the literal text
     * "null".
     */
    public static void copyToClipboard(final Map params){
        final String data = String.valueOf(params.get("data"));
        Log.d("copyToClipboard ",""+data);

        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text",data);
        clipboard.setPrimaryClip(clip);
        Map backMap = new HashMap();
        backMap.put("result","success");
        JsbHelper.callbackToTs("COPY_TO_CLIPBOARD",backMap);
    }

    /**
     * Host resolution blocks, so it runs on a new thread. The return value is always null, and the
     * real answer reaches script later as a GET_HOST_ADDRESS event.
     */
    public static HashMap getHostAddress(final Map params){

        //在子线程中解析域名，结果通过mHandler回传
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On success the map holds "ip"; on UnknownHostException it holds "error". Either
                // way "eventName" is added below, so callBackToUI can route it.
                HashMap map = new HashMap();
                String error = "";
                try {

                    InetAddress inetAddress = InetAddress.getByName(String.valueOf(params.get("hostName")));
                    String ip = inetAddress.getHostAddress();
                    map.put("ip",ip);
                    Log.d("getHostAddress ","ip: "+ip);
                } catch (UnknownHostException e) {
                    error = e.getMessage();
                    Log.d("getHostAddress ","error "+ error);
                    map.put("error",error);
                }
                map.put("eventName","GET_HOST_ADDRESS");
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = map;

                // The message goes to mHandler's looper, then callBackToUI re-posts it to the GL
                // thread. So the result crosses from the worker, to the handler thread, to the GL
                // thread.
                mHandler.sendMessage(msg);
            }
        }).start();

        return null;
    }

    /**
     * Replies GET_INTENT with whatever intentStr holds at the moment of the call.
     * handleInviteIntent is called first, and only on the first call.
     */
    public  static  void getIntentStr(){

        if(!jsTogetIntentUse){
            AppActivity.handleInviteIntent();
        }
        jsTogetIntentUse=true;
        HashMap map = new HashMap();
        if(intentStr!=null){
            map.put("result",intentStr);
        }
        JsbHelper.callbackToTs("GET_INTENT",map);
    }

    /**
     * Returns this app's own versionName. If the package lookup throws NameNotFoundException, it
     * logs and returns "none".
     */
    public static String getPackageVersion(){
        try
        {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("getPackageVersion",e.getMessage());
        }
        return "none";
    }

    /**
     * Tries AppActivity.pangle_bd_did first, then y0.a_2.b(), and returns "unknow" when both are
     * null.
     */
    public static String getPangleBdDid(){
        if(AppActivity.pangle_bd_did!=null){
            return AppActivity.pangle_bd_did;
        }else if(y0.a_2.b()!=null){
            return y0.a_2.b();
        }else {
            return "unknow";
        }
    }



    /**
     * 获取网络类型: 0 无网络, 1 移动网络, 2 wifi或以太网
     */
    public static int netConnectedType(Context context) {
        int result = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null != info) {
                    int netType = info.getType();
                    // A network that is present but not connected stays 0. So does any connected
                    // type other than wifi, mobile or ethernet. Any exception is printed and also
                    // yields 0.
                    if (info.isConnected()) {
                        switch (netType) {
                            case ConnectivityManager.TYPE_WIFI:
                                result = 2;
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                result = 1;
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                result = 2;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 向js提供统一的请求调用
     * @param eventName 事件名称
     * @param data json格式的字符串数据，会被解析为map
     */
    public static void request(String eventName,String data){
        // data is parsed before the switch, so every branch receives the same parsed map, even
        // branches that ignore it.
        Map map = JSON.parseObject(data);
        Log.d(TAG,"here is "+eventName+" "+data);
        switch (eventName) {
            case "NATIVE_SHARE_IMAGE":
                ShareHelper.androidNativeShareImage(map);
                break;
            case "INIT_SDK":
                AppActivity.initSDK();
                break;
            case "CHECK_PERMISSION":
                AppActivity.checkAndRequestPermission();
                break;
            case "GET_HOST_ADDRESS":
                getHostAddress(map);
                break;
            case "GET_PACKAGE_SIGN":
                AppActivity.getSignature(activity);
                break;
            case "SEND_GDT_OPENID":
                AppActivity.sendGDTopenid(map);
                break;
            case "COPY_TO_CLIPBOARD":
                copyToClipboard(map);
                break;
            case "GDTACTION_EVENT_EXPOSE_AD":
                exposeStr = String.valueOf(map.get("exposeStr"));
                break;
            case "PHOTO_PERMIT":
                AppActivity.app.requestPhotoPer();
                break;
            case "SAVE_PHOTO_PERMIT":
                AppActivity.app.checkSaveImagePer();
                break;
            case "SAVE_PHOTO":
                AppActivity.app.saveImageToGallery(map);
                break;
            case "NATIVE_SHARE_LINK":
                ShareHelper.androidNativeShareLink(map);
                break;
            case "INIT_AD":
                AppActivity.initPangleAd();
                break;
            case "GET_INTENT":
                getIntentStr();
                break;
            case "WEIBO_SHARE":
                SinaHelper.share(map);
                break;
            case "OPEN_WEIBO":
                AppActivity.openUserInfoByUid(map);
                break;
            case "PANGLE_EVENT":
                AppActivity.pangleRaEvent(map);
                break;
            case "OPEN_KEFU":
                WeChatHelper.openKeFu();
                break;
            case "WX_SHARE_IMAGE":
                WeChatHelper.shareImage(map);
                break;
            case "WX_SHARE_LINK":
                WeChatHelper.shareLink(map);
                break;
            case "WX_SHARE_MINIGAME":
                WeChatHelper.shareMiniGame(map);
                break;
            case "WX_APP_LOGIN":
                WeChatHelper.login(map);
                break;
            case "LAUNCHMINIPROGRAM":
                WeChatHelper.launchMiniProgram(map);
                break;
            case "XIAOMI_LOGIN":
                MiHelper.signIn();
                break;
            case "XIAOMI_EXIT":
                MiHelper.appExit();
                break;
            case "GET_INSTALL_PARAMS":
                OpenInstallHelper.getInstallParams();
                break;
            case "REPORT_REGISTER":
                OpenInstallHelper.reportRegister();
                break;
            case "UMENG_ENENT":
                AppActivity.uMengEvent(map);
                break;
            case "LOAD_BANNER_AD":
                // The ad load, show and hide calls are posted to the UI thread instead of running
                // on the caller's thread. LOAD_NATIVE_AD below is the one ad call made directly.
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiBannerAd.loadAd();
                    }
                });
                break;
            case "SHOW_BANNER_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiBannerAd.showAd();
                    }
                });
                break;
            case "HIDE_BANNER_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiBannerAd.hideAd();
                    }
                });
                break;
            case "LOAD_NATIVE_AD":
                MiNativeExAd.loadNativeAd(map);
                break;
            case "SHOW_NATIVE_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiNativeExAd.showNativeAd();
                    }
                });
                break;
            case "CLOSE_NATIVE_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiNativeExAd.closeNativeAd();
                    }
                });
                break;
            case "LOAD_REWARD_VIDEO_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiRewardAd.loadAd();
                    }
                });
                break;
            case "SHOW_REWARD_VIDEO_AD":
                AppActivity.app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiRewardAd.showAd();
                    }
                });
                break;
            // These two events are accepted but do nothing, and they send no reply to script.
            case "INIT_REWARD_VIDEO_AD":
                break;
            case "REQUEST_PERMISSION":
                break;
            // Unknown events still get a reply: an empty map under the same event name. For
            // example, request("FOO", "{}") leads to jsbHelper.emit("FOO",{}).
            default:
                HashMap backMap = new HashMap();
                callbackToTs(eventName,backMap);
                break;
        }

    }
    /**
     * @param eventName 事件名字
     * @param backMap map会被转化为json对象进行传输
     */
    public static void callbackToTs(String eventName, Map backMap){
        // Serialization and evaluation both happen inside the GL-thread runnable. For example,
        // COPY_TO_CLIPBOARD with {result=success} evaluates
        // jsbHelper.emit("COPY_TO_CLIPBOARD",{"result":"success"}).
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String json = JSON.toJSONString(backMap);
                Log.d(TAG,eventName+" "+json);
                String code="jsbHelper.emit(\""+eventName+"\""+","+json+")";
                // r is the bridge's return value for the evaluated script. It is only logged,
                // never checked.
                int r = Cocos2dxJavascriptJavaBridge.evalString(code);
                Log.d(TAG,eventName+" "+r+" "+code);
            }
        });
    }


    /**
     * Both interstitial checks always report false, while both reward-video checks delegate to
     * MiRewardAd.isReady.
     */
    public static boolean isInterstitialADReady(){

        return false;
    }

    public static boolean isRewardVideoADReady(){

            return MiRewardAd.isReady();
    }

    public static boolean isInterstitialADVaild(){
        return false;
    }

    public static boolean isRewardVideoADVaild(){

        return MiRewardAd.isReady();
    }

    /**
     * Always the constant "XIAOMI".
     */
    public static String getChannel(){
        return "XIAOMI";
    }



    public static void setIntentStr(String intentStr) {
        JsbHelper.intentStr = intentStr;
    }

    /**
     * Reports the 0/1/2 code from netConnectedType using the stored activity as context, so Init
     * must have run.
     */
    public static int getNetWorkType(){
        return netConnectedType(activity);
    }

}
