/*
 * Requests to WeChat. Each carries its event name as transaction, which WXEntryActivity answers under.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class WeChatHelper {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String KEFU_CORP_ID = "YOUR_WECHAT_CORP_ID";
    private static final String KEFU_URL = "YOUR_WECHAT_KEFU_URL";
    /**
     * Image thumbnails are scaled to exactly 150×150, whatever the image's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Created by init, which AppActivity.initSDK calls; WXEntryActivity uses it too, to decode
     * WeChat's answers.
     */
    public static IWXAPI api;

    static void init() {
        api = WXAPIFactory.createWXAPI(AppActivity.app, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void openKeFu() {
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = KEFU_CORP_ID;
        req.url = KEFU_URL;
        send("OPEN_KEFU", req);
    }

    public static void shareImage(Map map) {
        // decodeFile gives null for a missing or unreadable file; WeChat is then never contacted.
        Bitmap bitmap = BitmapFactory.decodeFile((String) map.get("imgUrl"));
        if (bitmap == null) {
            AppActivity.answer("WX_SHARE_IMAGE", "找不到图片");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // Only the scaled copy is recycled by bmpToByteArray; the full bitmap stays in the image
        // object.
        message.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true, 90);
        sendMessage("WX_SHARE_IMAGE", message);
    }

    public static void shareLink(Map map) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = (String) map.get("url");
        // Link and mini-game shares both take the map's title, with the bundled share_icon as
        // thumbnail.
        sendMessage("WX_SHARE_LINK", withThumb(new WXMediaMessage(webpage), map));
    }

    public static void shareMiniGame(Map map) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = (String) map.get("url");
        miniProgram.userName = (String) map.get("userName");
        miniProgram.path = (String) map.get("path");
        sendMessage("WX_SHARE_MINIGAME", withThumb(new WXMediaMessage(miniProgram), map));
    }

    public static void login(Map map) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = (String) map.get("state");
        send("WX_APP_LOGIN", req);
    }

    public static void launchMiniProgram(Map map) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = (String) map.get("userName");
        req.path = (String) map.get("path");
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        send("LAUNCHMINIPROGRAM", req);
    }

    private static WXMediaMessage withThumb(WXMediaMessage message, Map map) {
        message.title = (String) map.get("title");
        // Overwrites any thumbData the message already had.
        message.thumbData = bmpToByteArray(BitmapFactory.decodeResource(AppActivity.app.getResources(), R.drawable.share_icon), true, 90);
        return message;
    }

    private static void sendMessage(String eventName, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // Sent to a chat session rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        send(eventName, req);
    }

    /**
     * Fails at once when WeChat is missing or sendReq refuses the request. On success nothing is
     * answered here: WXEntryActivity answers later, under the transaction set below, so the reply
     * reaches the same script event.
     */
    private static void send(String eventName, BaseReq req) {
        if (!api.isWXAppInstalled()) {
            AppActivity.answer(eventName, "未安装微信");
            return;
        }
        req.transaction = eventName;
        if (!api.sendReq(req)) {
            AppActivity.answer(eventName, "请求无效");
        }
    }

    /**
     * Compresses to JPEG at quality 0–100. With needRecycle true the bitmap is recycled, so the
     * caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
