// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import adstub.AdView;

/**
 * A video ad: load answers on the main looper; show covers the activity with an "ad" view that
 * plays PLAY_MILLIS, then closes; a tap on it skips (closes at once).
 */
public class ATRewardVideoAd {
    public static final long PLAY_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (!ATSDK.isInitialized() || TextUtils.isEmpty(placementId)) {
                listener.onRewardedVideoAdFailed(new AdError());
            } else {
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Main thread only; does nothing unless an ad is ready.
     */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView view = AdView.addTo(content);
        // No onReward callback is ever sent, unlike TopOn, which calls it once the reward is
        // earned.
        Runnable close = () -> {
            view.setOnClickListener(null);
            content.removeView(view);
            listener.onRewardedVideoAdClosed(info);
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(close);
            close.run();
        });
        listener.onRewardedVideoAdPlayStart(info);
        handler.postDelayed(close, PLAY_MILLIS);
    }
}
