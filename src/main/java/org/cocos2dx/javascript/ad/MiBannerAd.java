/*
 * The banner at the bottom of the game's view.
 */
package org.cocos2dx.javascript.ad;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAd;

import org.cocos2dx.javascript.AppActivity;

public class MiBannerAd {
    private static final String TAG_ID = "YOUR_BANNER_TAG_ID";
    private static MMAd bannerAd;

    public static void loadAd() {
        // The ad is stored only when loading completes; calling showAd before then does nothing.
        new MMAd(TAG_ID).load(ad -> bannerAd = ad);
    }

    public static void showAd() {
        if (bannerAd != null) {
            // Full width, wrapped height, at the bottom.
            bannerAd.show(AppActivity.app, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), null);
        }
    }

    public static void hideAd() {
        if (bannerAd != null) {
            // Hiding destroys the ad rather than just hiding its view.
            bannerAd.destroy();
        }
    }
}
