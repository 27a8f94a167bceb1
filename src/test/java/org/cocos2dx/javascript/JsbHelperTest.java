/*
 * Tests for the game's bridge, each driving it through ScriptHost. The @Before step launches a
 * fresh AppActivity. run feeds script lines, either an event with its JSON or a Class.method call,
 * and capture collects everything printed to System.out meanwhile: the emit(event, map) answers
 * the assertions look for, plus the started, shown and finished lines that ScriptHost adds. has
 * checks that fragments appear in that output. System properties and shadows steer what the fake
 * device does; the permissions property, for example, makes ScriptHost refuse permission requests.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.cocos2dx.javascript.wxapi.WXEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

// Each test launches the game as ScriptHost does and runs script lines (' stands for ") through it.
@RunWith(RobolectricTestRunner.class)
public class JsbHelperTest {
    /**
     * A real drawable, used as the image to share and compared byte for byte with the gallery
     * copy.
     */
    private static final String IMAGE = "src/main/res/drawable/share_icon.png";

    /**
     * Lets capture wrap code that throws checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    @Before
    public void launch() {
        // No launch link and no extra installed apps.
        ScriptHost.launch(null);
    }

    // What the game printed while the step ran and the main looper drained.
    private static String capture(Step step) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        step.run();
        // The looper is drained before stdout is restored, so answers posted to the main thread
        // are captured too.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        System.setOut(console);
        return out.toString("UTF-8");
    }

    private static String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                // "COPY_TO_CLIPBOARD {'data':'hi'}" is sent as COPY_TO_CLIPBOARD {"data":"hi"}.
                ScriptHost.call(line.replace('\'', '"'));
            }
        });
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            // Expected parts get the same quote replacement; a failure shows the whole output.
            assertTrue(part + " in " + out, out.contains(part.replace('\'', '"')));
        }
    }

    @Test
    public void bridgeAnswersScript() throws Exception {
        String out = run("FOO {}", "COPY_TO_CLIPBOARD {'data':'hi'}", "GET_HOST_ADDRESS {'hostName':'localhost'}",
                "GET_HOST_ADDRESS {'hostName':'no.such.host.invalid'}", "INIT_REWARD_VIDEO_AD {}", "REQUEST_PERMISSION {}",
                "JsbHelper.getChannel", "JsbHelper.getPackageVersion", "JsbHelper.getNetWorkType");
        has(out, "emit('FOO',{})", "{'result':'success'}", "'ip':'127.0.0.1'", "'error':'no.such.host.invalid");
        assertEquals("hi", ((ClipboardManager) AppActivity.app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        // Splitting on "emit" gives 5 pieces, so exactly four answers were emitted across the nine
        // lines.
        assertEquals(5, out.split("emit").length);
        // The last three lines are ScriptHost printing the three method results; the network type
        // reads 2 under the Wi-Fi network that launch sets up.
        assertTrue(out.endsWith("XIAOMI\n1.0.0\n2\n"));
    }

    @Test
    public void launchLinkAndParams() throws Exception {
        String[] lines = {"GET_INTENT {}", "INIT_SDK {}", "OpenInstallHelper.getAwakeParams", "GET_INSTALL_PARAMS {}"};
        String out = run(lines);
        // Without launch data, GET_INTENT answers an empty map and both parameter queries report
        // no params.
        has(out, "emit('GET_INTENT',{})", "{'error':'no params'}\n", "('GET_INSTALL_PARAMS',{'error':'no params'})");
        // Static fields keep their values across launches within a test, so this flag is cleared
        // before relaunching.
        JsbHelper.jsTogetIntentUse = false;
        ScriptHost.launch("myapp://open?inviter=42&room=7");
        // With a link, its query splits into a map: inviter=42&room=7 gives
        // {'inviter':'42','room':'7'}.
        has(run(lines) + run("REPORT_REGISTER {}"), "{'result':'myapp://open?inviter=42&room=7'}",
                "{'inviter':'42','room':'7'}\n", "('GET_INSTALL_PARAMS',{'inviter':'42','room':'7'})");
        // REPORT_REGISTER shows up only as a log line under the OpenInstall tag.
        has(ShadowLog.getLogsForTag("OpenInstall").toString(), "reportRegister");
    }

    @Test
    public void permissionsGalleryAndSignature() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first image row the shadow resolver creates is expected at id 1; whatever is written
        // to it collects in saved.
        shadowOf(AppActivity.app.getContentResolver())
                .registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        // The expected hex is the digest of the signature that ScriptHost.launch installs.
        has(run("SAVE_PHOTO {'imgUrl':'" + IMAGE + "'}", "SAVE_PHOTO {'imgUrl':'no.png'}", "GET_PACKAGE_SIGN {}"),
                "{'result':'success'}", "{'result':'fail','message':'找不到图片'}", "'4d8a8d0e6edea341b6a0a498310a0262'");
        // Equal bytes show that the copy loop wrote the whole file.
        assertArrayEquals(Files.readAllBytes(Paths.get(IMAGE)), saved.toByteArray());
        // Succeeds because ScriptHost grants requested permissions by default.
        has(run("CHECK_PERMISSION {}"), "('CHECK_PERMISSION',{'result':'success'})");
        // With "deny", ScriptHost grants nothing, so the photo permission answers fail.
        System.setProperty("permissions", "deny");
        has(run("PHOTO_PERMIT {}"), "('PHOTO_PERMIT',{'result':'fail'");
        System.clearProperty("permissions");
    }

    /**
     * Replaces onEventObject and records a one-entry map from event name to params.
     */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        static Object event;

        @Implementation
        protected static void onEventObject(Context context, String name, Map<String, Object> params) {
            event = Map.of(name, params);
        }
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
    public void attributionAndAnalytics() throws Exception {
        String out = run("SEND_GDT_OPENID {'openid':'oid-1'}", "GDTACTION_EVENT_EXPOSE_AD {'exposeStr':'x'}",
                "JsbHelper.getPangleBdDid", "INIT_AD {}", "JsbHelper.getPangleBdDid",
                "PANGLE_EVENT {'event':'lv','params':{'n':3}}", "UMENG_ENENT {'event':'lv','params':{'n':3}}");
        // The GDTAction log holds "userUniqueId oid-1", and exposeStr ends up as 'x' from the
        // expose event.
        assertEquals("userUniqueId oid-1" + JsbHelper.exposeStr, ShadowLog.getLogsForTag("GDTAction").get(0).msg + "x");
        // The output is exactly these two lines: "unknow" before INIT_AD, then y0.a_2.b() after,
        // so none of these events printed an answer.
        assertEquals("unknow\n" + y0.a_2.b() + "\n", out);
        // The params map arrives serialized as JSON, {"n":3}.
        assertEquals("lv {\"n\":3}", ShadowLog.getLogsForTag("AppLog").get(0).msg);
        assertEquals("{lv={\"n\":3}}", ShadowMobclickAgent.event.toString());
    }

    @Test
    public void weiboProfileAndShare() throws Exception {
        String share = "WEIBO_SHARE {'imgUrl':'http://a.cn/a.png','url':'http://a.cn','title':'come'}";
        // Without Weibo installed, the profile opens the web page and sharing fails with a "Weibo
        // app not installed" message.
        has(run("INIT_SDK {}", "OPEN_WEIBO {'uid':'42'}", share), "https://m.weibo.cn/u/42", "'message':'未安装微博app'");
        // Relaunches with the Weibo package installed.
        ScriptHost.launch(null, "com.sina.weibo");
        // Now the profile uses the app scheme, a share with an unreadable image fails, and the
        // next share is refused with an "interval too short" message.
        has(run("INIT_SDK {}", "OPEN_WEIBO {'uid':'42'}", "WEIBO_SHARE {'imgUrl':'no.png'}", share),
                "sinaweibo://userinfo?uid=42", "{'result':'fail'})", "'message':'分享间隔时间过短'");
        // Waits just over 5 s, so the next share falls outside the interval the previous share
        // hit.
        Thread.sleep(5100);
        // The share succeeds, and its started intent carries the title as TEXT.
        has(run(share), "TEXT=come", "{'result':'success'}");
        Thread.sleep(5100);
        // A share with no fields fails.
        has(run("WEIBO_SHARE {}"), "{'result':'fail'})");
        has(capture(() -> {
            // Weibo replies arrive as activity results: errCode 1 answers cancel, and errCode 3
            // with errMsg busy gives the message '3busy'.
            AppActivity.app.onActivityResult(0, -1, new Intent().putExtra("errCode", 1));
            AppActivity.app.onActivityResult(0, -1, new Intent().putExtra("errCode", 3).putExtra("errMsg", "busy"));
        }), "{'result':'cancel'}", "'message':'3busy'");
    }

    @Test
    public void systemShare() throws Exception {
        has(run("NATIVE_SHARE_IMAGE {'imgUrl':'" + IMAGE + "'}", "NATIVE_SHARE_IMAGE {'imgUrl':'no.png'}",
                "NATIVE_SHARE_LINK {'title':'come','url':'http://a.cn'}"),
                "CHOOSER", "STREAM=content://media/", "TEXT=come http://a.cn}", "('NATIVE_SHARE_IMAGE',{'result':'fail'");
    }

    // Plays WeChat answering the game, the way the WeChat app does.
    private static void answerFromWeChat(BaseResp resp) {
        // Builds the message the way the WeChat app does: the game as target package, the token
        // entry, and the response fields in the bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppActivity.app.getPackageName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(AppActivity.app, args);
        // send starts WXEntryActivity; building that started intent runs its onCreate, which
        // handles the answer.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(AppActivity.app).getNextStartedActivity()).setup();
    }

    @Test
    public void weChat() throws Exception {
        // WeChat is not installed here, so all three requests fail without reaching it.
        has(run("INIT_SDK {}", "WX_SHARE_LINK {}", "WX_APP_LOGIN {}", "OPEN_KEFU {}"), "('OPEN_KEFU',{'result':'fail',",
                "('WX_SHARE_LINK',{'result':'fail','message':'未安装微信'})", "('WX_APP_LOGIN',{'result':'fail',");
        SendAuth.Resp login = new SendAuth.Resp();
        login.transaction = "WX_APP_LOGIN";
        login.code = "c0de";
        SendAuth.Resp share = new SendAuth.Resp();
        share.transaction = "WX_SHARE_LINK";
        // A SendAuth.Resp is also used for the share; only errCode matters here, so it answers
        // cancel.
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        has(capture(() -> {
            answerFromWeChat(login);
            answerFromWeChat(share);
        }), "'code':'c0de'", "('WX_SHARE_LINK',{'result':'cancel'})");
    }

    @Test
    public void xiaomiSignInAndExit() throws Exception {
        // Sign-in answers with a uid, and a confirmed exit makes ScriptHost print finished.
        has(run("XIAOMI_LOGIN {}", "XIAOMI_EXIT {}"), "'result':'success'", "'uid':'", "finished");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ads() throws Exception {
        // Each ad shows once as a view of its own; hiding or closing removes it, so the output
        // holds only the two shown lines.
        assertEquals("  shown: AD YOUR_BANNER_TAG_ID\n  shown: AD YOUR_NATIVE_TAG_ID\n", run("LOAD_BANNER_AD {}",
                "SHOW_BANNER_AD {}", "HIDE_BANNER_AD {}", "LOAD_NATIVE_AD {'width':600}", "SHOW_NATIVE_AD {}", "CLOSE_NATIVE_AD {}"));
        // Showing before loading fails with an "ad not loaded" message. After a load isReady is
        // true; the answered showing then leaves it false.
        has(run("SHOW_REWARD_VIDEO_AD {}", "LOAD_REWARD_VIDEO_AD {}", "JsbHelper.isRewardVideoADReady",
                "SHOW_REWARD_VIDEO_AD {}", "JsbHelper.isRewardVideoADReady"),
                "'message':'广告未加载'", "true\n", "('SHOW_REWARD_VIDEO_AD',{'result':'success'})\nfalse\n");
        has(capture(() -> {
            ScriptHost.call("LOAD_REWARD_VIDEO_AD {}");
            // Sent straight to JsbHelper rather than through ScriptHost.call, so nothing interacts
            // with the video before the test clicks it.
            JsbHelper.request("SHOW_REWARD_VIDEO_AD", "{}");
            ViewGroup content = AppActivity.app.findViewById(android.R.id.content);
            // Clicking the topmost view closes the video without a reward, so the answer is the
            // "no reward" failure.
            content.getChildAt(content.getChildCount() - 1).performClick();
        }), "'message':'未获得奖励'");
    }
}
