/*
 * The native ad, centred over the game's view at the "width" and "height" (pixels) that loadNativeAd is given.
 */
package org.cocos2dx.javascript.ad;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAd;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class MiNativeExAd {
    private static final String TAG_ID = "YOUR_NATIVE_TAG_ID";
    private static MMAd nativeAd;
    /**
     * Set by loadNativeAd and read by showNativeAd.
     */
    private static FrameLayout.LayoutParams params;

    public static void loadNativeAd(Map map) {
        // {'width':600} gives a width of 600 px and, with height absent, WRAP_CONTENT for the
        // height, centred.
        params = new FrameLayout.LayoutParams(size(map.get("width")), size(map.get("height")), Gravity.CENTER);
        // Until the load callback stores the ad, showNativeAd shows nothing.
        new MMAd(TAG_ID).load(ad -> nativeAd = ad);
    }

    private static int size(Object value) {
        // Anything other than a Number, such as the string "600" or null, falls back to
        // WRAP_CONTENT; 600.7 truncates to 600.
        return value instanceof Number ? ((Number) value).intValue() : FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    public static void showNativeAd() {
        if (nativeAd != null) {
            nativeAd.show(AppActivity.app, params, null);
        }
    }

    public static void closeNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
