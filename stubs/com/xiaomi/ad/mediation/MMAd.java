// Stand-in for the Xiaomi ad SDK: an ad loads at once and is a labelled view; a tap closes it. A video rewards, then
// closes, after VIDEO_MILLIS.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MMAd {
    public static final long VIDEO_MILLIS = 15000;

    public interface LoadListener {
        void onAdLoaded(MMAd ad);
    }

    public interface InteractionListener {
        void onAdClosed();

        void onAdReward();
    }

    private final String tagId;
    private View view;

    public MMAd(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Unlike the real SDK, which requests an ad over the network, this calls back at once with
     * this same object.
     */
    public void load(LoadListener listener) {
        listener.onAdLoaded(this);
    }

    public void show(Activity activity, FrameLayout.LayoutParams params, final InteractionListener listener) {
        destroy();
        TextView label = new TextView(activity);
        label.setText("AD " + tagId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        label.setOnClickListener(v -> close(listener));
        view = label;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
    }

    public void showVideo(Activity activity, final InteractionListener listener) {
        show(activity, new FrameLayout.LayoutParams(-1, -1), listener);
        final View shown = view;
        // The reward is a fixed timer, paid only if the label is still attached, not real
        // playback.
        shown.postDelayed(() -> {
            if (shown.getParent() != null) {
                listener.onAdReward();
                close(listener);
            }
        }, VIDEO_MILLIS);
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void close(InteractionListener listener) {
        destroy();
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
