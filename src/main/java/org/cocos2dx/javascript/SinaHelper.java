/*
 * Wraps the Weibo SDK: init registers the app, share builds and sends a share message, and
 * doActivityResult feeds the returned intent to ShareCallback. Every outcome reaches script as a
 * WEIBO_SHARE event with a "result" of success, cancel or fail. That includes the early rejections
 * in share, when the app is missing or shares come too fast. init must run before share, because
 * share dereferences mWBAPI.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SinaHelper {
    // 新浪微博开放接口内部封装类
    private static IWBAPI mWBAPI;
    // 应用的 APP_KEY
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    // 应用的回调页
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    // 应用申请的高级权限
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    private final static String LOG_TAG = "SINA_SDK:";

    /**
     * Created on the first activity result and reused for every later one.
     */
    private static ShareCallback shareCallback;

    /**
     * Milliseconds of the last accepted share. It starts at 0, so the first share always passes
     * the interval check.
     */
    private static double lastShareTime;


    /**
     * Maps each SDK outcome to a WEIBO_SHARE reply. onError adds a message made by joining the
     * error code and the error text with no separator.
     */
    private static class ShareCallback implements WbShareCallback{
        @Override
        public void onCancel() {
            HashMap map = new HashMap();
            map.put("result","cancel");
            JsbHelper.callbackToTs("WEIBO_SHARE",map);
        }

        @Override
        public void onComplete() {
            HashMap map = new HashMap();
            map.put("result","success");
            JsbHelper.callbackToTs("WEIBO_SHARE",map);
        }

        @Override
        public void onError(UiError uiError) {
            HashMap map = new HashMap();
            map.put("result","fail");
            map.put("message",uiError.errorCode+uiError.errorMessage);
            JsbHelper.callbackToTs("WEIBO_SHARE",map);
        }
    }

    public static void init () {
        AppActivity app = AppActivity.app;
        AuthInfo authInfo = new AuthInfo(app,APP_KEY,REDIRECT_URL,SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(app);
        mWBAPI.registerApp(app, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.d(LOG_TAG,"INIT_SUCCESS");
            }

            @Override
            public void onInitFailure(Exception e) {
                Log.d(LOG_TAG,"INIT_ERROR:"+e.getMessage());
            }
        });
    }

    /**
     * Does nothing until init has created mWBAPI. After that, each result intent is resolved
     * through the shared ShareCallback.
     */
    public static void doActivityResult(Intent data){
        if(mWBAPI!=null){
            if(shareCallback==null){
                shareCallback = new ShareCallback();
            }
            mWBAPI.doResultIntent(data, shareCallback);
        }

    }

    public static void share(final Map map){
        // The first rejection replies fail with a Weibo-app-not-installed message.
        if(!mWBAPI.isWBAppInstalled()){
            HashMap m = new HashMap();
            m.put("result","fail");
            m.put("message","未安装微博app");
            JsbHelper.callbackToTs("WEIBO_SHARE",m);
            return;
        }
            double t_now = System.currentTimeMillis();
            // A share within 5000 ms of the last accepted one fails. For example, last at 10000
            // and now at 14500 gives 4500, which is rejected. Rejections do not update
            // lastShareTime.
            if(t_now -lastShareTime<=5*1000){
                HashMap m = new HashMap();
                m.put("result","fail");
                m.put("message","分享间隔时间过短");
                JsbHelper.callbackToTs("WEIBO_SHARE",m);
                return;
            }
            lastShareTime = t_now;

            String imgUrl = (String)map.get("imgUrl");
            String url = (String)map.get("url");
            String title = (String)map.get("title");
            // When imgUrl starts with "http", it is not used at all: the request's url and title
            // are shared as a link. Any other imgUrl is treated as a local screenshot path.
            if(imgUrl!=null&&imgUrl.startsWith("http")){
                shareLink(url,title);
            }else {
                shareShootImage(imgUrl,title,url);
            }


    }

    /**
     * Title and description are fixed text. The caller's text goes into the separate text object.
     * The thumbnail comes from a bundled drawable, compressed through WeChatHelper.bmpToByteArray.
     */
    public static void shareLink(String Url,String text){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.actionUrl = Url;
        mediaObject.title = "乌冬的旅店";
        mediaObject.description = "打造你的梦幻旅店！";
        mediaObject.thumbData= WeChatHelper.bmpToByteArray(BitmapFactory.decodeResource(AppActivity.app.getResources(), R.drawable.share_icon), true, 90);
        weiboMessage.mediaObject = mediaObject;
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;
        mWBAPI.shareMessage(AppActivity.app, weiboMessage, false);
    }

    /**
     * A missing path or file replies fail with no message. Otherwise the decoded bitmap is shared, and the
     * outcome arrives later through doActivityResult.
     */
    public static void shareShootImage(String imgUrl,String content,String url){
        File file = imgUrl==null?null:new File(imgUrl);
        if(file==null||!file.exists())
        {
            Log.v("SINA","找不到截图");
            HashMap map = new HashMap();
            map.put("result","fail");
            JsbHelper.callbackToTs("WEIBO_SHARE",map);
        }else {
            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            //多媒体消息( 图片 )
            ImageObject imageObject = new ImageObject();

            // Each image object gets a fresh random UUID as its identify value.
            imageObject.identify = UUID.randomUUID().toString();
            imageObject.setImageData(BitmapFactory.decodeFile(imgUrl));
            weiboMessage.mediaObject = imageObject;

            // 用户可以分享文本描述的信息
            TextObject textObject = new TextObject();
            textObject.text = content+url;
            weiboMessage.textObject = textObject;

            mWBAPI.shareMessage(AppActivity.app, weiboMessage, false);
        }

    }
}
