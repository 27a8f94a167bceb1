/*
 * The reward video: ready once loaded, used up when shown; answers whether the reward was earned.
 */
package org.cocos2dx.javascript.ad;

import com.xiaomi.ad.mediation.MMAd;

import org.cocos2dx.javascript.AppActivity;

public class MiRewardAd {
    private static final String TAG_ID = "YOUR_REWARD_TAG_ID";
    private static MMAd rewardAd;
    /**
     * Reset before each showing and set by onAdReward; read when the video closes.
     */
    private static boolean rewarded;

    public static void loadAd() {
        new MMAd(TAG_ID).load(ad -> rewardAd = ad);
    }

    /**
     * True only between a completed load and the next showing.
     */
    public static boolean isReady() {
        return rewardAd != null;
    }

    public static void showAd() {
        if (rewardAd == null) {
            AppActivity.answer("SHOW_REWARD_VIDEO_AD", "广告未加载");
            return;
        }
        rewarded = false;
        rewardAd.showVideo(AppActivity.app, new MMAd.InteractionListener() {
            @Override
            public void onAdClosed() {
                // Success only if the reward callback came before the close.
                AppActivity.answer("SHOW_REWARD_VIDEO_AD", rewarded ? null : "未获得奖励");
            }

            @Override
            public void onAdReward() {
                rewarded = true;
            }
        });
        // Cleared right after showing, so the same ad is never shown twice and isReady turns
        // false; the listener keeps working because it does not use this field.
        rewardAd = null;
    }
}
