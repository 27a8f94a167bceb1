/*
 * WeChat's answers, to script under the transaction: success (with a login's code), cancel, or fail.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.javascript.JsbHelper;
import org.cocos2dx.javascript.WeChatHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on WeChatHelper.init having created api; handleIntent decodes the intent and
        // calls onReq or onResp on this activity.
        WeChatHelper.api.handleIntent(getIntent(), this);
        // Finishes at once; the activity has no UI of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        HashMap map = new HashMap();
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            map.put("result", "success");
            if (resp instanceof SendAuth.Resp) {
                // Only login responses carry a code.
                map.put("code", ((SendAuth.Resp) resp).code);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            map.put("result", "cancel");
        } else {
            map.put("result", "fail");
            // For example "-1 reason": the error code, a space, then errStr.
            map.put("message", resp.errCode + " " + resp.errStr);
        }
        // The transaction is the event name that WeChatHelper.send set, so the answer to a login
        // arrives as WX_APP_LOGIN.
        JsbHelper.callbackToTs(resp.transaction, map);
    }
}
