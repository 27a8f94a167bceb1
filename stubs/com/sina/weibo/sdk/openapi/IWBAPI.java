// Stand-in for the Weibo SDK: a share starts the Weibo app, whose errCode (0 done, 1 cancelled) is the outcome.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class IWBAPI {
    private final Context appContext;

    IWBAPI(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Unlike the real SDK, which can report a failed start through onInitFailure, this stub
     * ignores its arguments and calls onInitSuccess at once.
     */
    public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
        listener.onInitSuccess();
    }

    public boolean isWBAppInstalled() {
        try {
            appContext.getPackageManager().getPackageInfo(WBAPIFactory.WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        MediaObject media = message.mediaObject;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WBAPIFactory.WEIBO_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, message.textObject.text).putExtra("title", media.title)
                .putExtra("description", media.description).putExtra("actionUrl", media.actionUrl)
                .putExtra("thumbData", media.thumbData);
        if (media instanceof ImageObject) {
            intent.putExtra("imageData", ((ImageObject) media).imageData);
        }
        // The share only goes to the Weibo app as an ACTION_SEND intent, and clientOnly is
        // ignored, so there is no web share when it is false.
        activity.startActivityForResult(intent, 0x5eb0);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("errCode")) {
            return;
        }
        int code = data.getIntExtra("errCode", -1);
        if (code == 0) {
            callback.onComplete();
        } else if (code == 1) {
            callback.onCancel();
        } else {
            callback.onError(new UiError(code, data.getStringExtra("errMsg")));
        }
    }
}
