// The start (README): plays the engine's script layer, the device, the user and the Weibo app under Robolectric.
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runnable as a Robolectric test on its own, to play a script file; JsbHelperTest uses its static
 * methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    @Test
    public void run() throws Exception {
        // Logs go to stdout, so they appear between the script's lines.
        ShadowLog.stream = System.out;
        // link and apps come from system properties; with apps unset, split yields one empty name,
        // which launch installs as a package too.
        launch(System.getProperty("link"), System.getProperty("apps", "").split(","));
        // Plays example.script unless the script property names another file; each line is echoed
        // with "> " before it runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example.script")))) {
            System.out.println("> " + line);
            call(line);
        }
    }

    /**
     * Installs a fake signing signature for GET_PACKAGE_SIGN, sets up a connected Wi-Fi network,
     * installs each named package (com.sina.weibo makes Weibo count as installed), then starts
     * AppActivity with the link as intent data.
     */
    static AppActivity launch(String link, String... apps) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // A null link leaves the intent without data, so the activity finds no invite.
        Intent intent = new Intent(context, AppActivity.class).setData(link == null ? null : Uri.parse(link));
        // setup() runs the activity through creation and resume before it is returned.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    // Runs a line, waits for the worker threads it started (not the file watcher, which never ends), answers what
    // the user or Weibo would, and runs the main looper until every answer is in.
    static void call(String line) throws Exception {
        // Threads that exist before the call are not waited for below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // "EVENT json" has a space and goes to JsbHelper. "ad.MiRewardAd.isReady" has none: the
        // last dot splits it into class org.cocos2dx.javascript.ad.MiRewardAd and method isReady.
        int space = line.indexOf(' '), dot = line.lastIndexOf('.');
        if (space > 0) {
            JsbHelper.request(line.substring(0, space), line.substring(space + 1));
        } else {
            Method method = Class.forName("org.cocos2dx.javascript." + line.substring(0, dot))
                    .getDeclaredMethod(line.substring(dot + 1));
            // Allows private static methods to be called.
            method.setAccessible(true);
            // Static and no-argument; a void method prints null.
            System.out.println(method.invoke(null));
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            boolean worker = !before.contains(thread) && !thread.getName().equals("FileSystemWatchService");
            // Polls each new thread while it is RUNNABLE, up to 1000 × 10 ms = 10 s; blocked or
            // waiting threads are not waited for.
            for (int i = 0; i < 1000 && worker && thread.getState() == Thread.State.RUNNABLE; i++) {
                Thread.sleep(10);
            }
        }
        // Runs callbacks that the workers posted to the main thread.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        ShadowActivity host = shadowOf(AppActivity.app);
        for (Intent started; (started = host.getNextStartedActivity()) != null; ) {
            // A chooser wraps its target in EXTRA_INTENT, so the inner intent is printed; that is
            // why the tests see its STREAM and TEXT extras.
            Intent shown = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            System.out.println("  started: " + started.getAction() + " " + shown.toUri(0) + " " + shown.getExtras());
        }
        for (ShadowActivity.IntentForResult started; (started = host.getNextStartedActivityForResult()) != null; ) {
            // Weibo's reply takes its errCode from the reply property (default 0) and errMsg
            // "reply".
            Intent reply = new Intent().putExtra("errCode", Integer.getInteger("reply", 0)).putExtra("errMsg", "reply");
            String[] permissions = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (permissions != null) {
                if (!"deny".equals(System.getProperty("permissions"))) {
                    // Unless permissions is "deny", every requested permission is granted.
                    shadowOf(AppActivity.app.getApplication()).grantPermissions(permissions);
                }
                // Results are read back from the activity, so a refused permission reports denied.
                int[] results = Arrays.stream(permissions).mapToInt(AppActivity.app::checkSelfPermission).toArray();
                reply.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            }
            // Only permission requests and intents for the Weibo package get a reply; any other
            // started-for-result intent stays unanswered.
            if (permissions != null || WBAPIFactory.WEIBO_PACKAGE.equals(started.intent.getPackage())) {
                // Delivers the reply to the activity's result callback.
                host.receiveResult(started.intent, Activity.RESULT_OK, reply);
            }
        }
        // Drains again so the answers posted by those results are printed.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        ViewGroup content = AppActivity.app.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each child of the content view is printed by its text; this works only while every
            // child is a TextView, as the ad views are.
            System.out.println("  shown: " + ((TextView) content.getChildAt(i)).getText());
        }
        // An exit that finished the activity is reported as finished.
        if (AppActivity.app.isFinishing()) {
            System.out.println("  finished");
        }
    }
}
