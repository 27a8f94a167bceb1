/*
 * The game's activity: starts the bridge and holds the platform calls that JsbHelper hands on.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. The static methods here and in the other helper classes reach the activity
     * only through this field, so they rely on it having been set.
     */
    public static AppActivity app;
    /**
     * Holds what y0.a_2.b() returned the last time initPangleAd ran.
     */
    public static String pangle_bd_did;

    private final static String TAG = "AppActivity";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String PANGLE_APP_ID = "YOUR_PANGLE_APP_ID";
    // A permission request's code is the index of the event it answers.
    private static final String[] PERMISSION_EVENTS = {"CHECK_PERMISSION", "PHOTO_PERMIT", "SAVE_PHOTO_PERMIT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before JsbHelper.Init, so anything that reads AppActivity.app during the later
        // steps finds this activity.
        app = this;
        JsbHelper.Init(this);
        // Only the pre-initialisation happens at launch; the full Umeng init waits for initSDK,
        // after the player's consent.
        UMConfigure.preInit(this, UMENG_APP_KEY, JsbHelper.getChannel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to SinaHelper, whatever its requestCode; the tests deliver
        // Weibo's replies this way.
        SinaHelper.doActivityResult(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false when there are no results, so an interrupted request counts as denied. Any
        // single denial clears it: [GRANTED, DENIED] answers fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The event is the one the request was made for, picked by requestCode; a denial answers
        // fail with a "permission denied" message.
        answer(PERMISSION_EVENTS[requestCode], granted ? null : "权限被拒绝");
    }

    // Answers success, or fail with the message when there is one.
    public static void answer(String eventName, String failMessage) {
        // answer("X", null) sends {"result":"success"}; answer("X", "msg") sends
        // {"result":"fail","message":"msg"}.
        HashMap map = new HashMap();
        map.put("result", failMessage == null ? "success" : "fail");
        if (failMessage != null) {
            map.put("message", failMessage);
        }
        JsbHelper.callbackToTs(eventName, map);
    }

    public static void handleInviteIntent() {
        Uri link = app.getIntent().getData();
        if (link != null) {
            JsbHelper.setIntentStr(link.toString());
        }
    }

    // Script asks for this once the player has agreed to the privacy policy.
    public static void initSDK() {
        // Consent is reported before the full init, which completes the preInit done in onCreate.
        UMConfigure.submitPolicyGrantResult(app, true);
        UMConfigure.init(app, UMENG_APP_KEY, JsbHelper.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        OpenInstallHelper.init();
        SinaHelper.init();
        // WeChatHelper.init creates the api object that every WeChat request and WXEntryActivity
        // use, so those depend on this method having run first.
        WeChatHelper.init();
    }

    /**
     * Asks only for the permissions not yet granted. If none are missing, including when none are
     * given, it answers success at once; otherwise the answer comes from
     * onRequestPermissionsResult under the same code.
     */
    private static void requestMissing(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            answer(PERMISSION_EVENTS[requestCode], null);
        } else {
            app.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public static void checkAndRequestPermission() {
        requestMissing(0, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestPhotoPer() {
        // From API 33 on, reading images needs READ_MEDIA_IMAGES in place of the storage read
        // permission.
        requestMissing(1, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // From Android 10 on, adding to the gallery needs no permission.
    public void checkSaveImagePer() {
        requestMissing(2, Build.VERSION.SDK_INT >= 29 ? new String[0] : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public void saveImageToGallery(Map map) {
        File file = new File(String.valueOf(map.get("imgUrl")));
        // A missing key gives File("null"), which does not exist. exists() short-circuits, so
        // insertImage runs only for a real file, and both failures send the same "image not found"
        // message.
        answer("SAVE_PHOTO", file.exists() && insertImage(file) != null ? null : "找不到图片");
    }

    // Copies the image into the gallery; returns its content URI, or null.
    public static Uri insertImage(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The type comes from the extension: share_icon.png gives image/png.
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = app.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of file.
            for (int length; (length = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, length);
            }
            // try-with-resources closes both streams before the URI is returned; any exception is
            // logged and yields null.
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "insertImage " + e);
            return null;
        }
    }

    public static void getSignature(Activity activity) {
        try {
            Signature[] signatures = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is digested.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            HashMap map = new HashMap();
            map.put("result", "success");
            // BigInteger(1, …) reads the digest as unsigned, and %032x pads it to 32 hex digits,
            // so a digest that starts with byte 0x0f keeps its leading 0.
            map.put("sign", String.format("%032x", new BigInteger(1, md5)));
            JsbHelper.callbackToTs("GET_PACKAGE_SIGN", map);
        } catch (Exception e) {
            // The exception's text becomes the fail message.
            answer("GET_PACKAGE_SIGN", String.valueOf(e));
        }
    }

    public static void sendGDTopenid(Map map) {
        GDTAction.setUserUniqueId(String.valueOf(map.get("openid")));
    }

    public static void initPangleAd() {
        y0.a_2.init(app, PANGLE_APP_ID);
        pangle_bd_did = y0.a_2.b();
    }

    public static void pangleRaEvent(Map map) {
        // params is cast to Map and passed through unchanged.
        y0.a_2.onEvent(String.valueOf(map.get("event")), (Map) map.get("params"));
    }

    public static void uMengEvent(Map map) {
        MobclickAgent.onEventObject(app, String.valueOf(map.get("event")), (Map) map.get("params"));
    }

    public static void openUserInfoByUid(Map map) {
        String uid = String.valueOf(map.get("uid"));
        boolean weiboInstalled = WBAPIFactory.createWBAPI(app).isWBAppInstalled();
        // For uid 42 this is the Weibo app's profile scheme when Weibo is installed; otherwise it
        // is the mobile web profile page.
        Uri page = Uri.parse(weiboInstalled ? "sinaweibo://userinfo?uid=" + uid : "https://m.weibo.cn/u/" + uid);
        app.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
