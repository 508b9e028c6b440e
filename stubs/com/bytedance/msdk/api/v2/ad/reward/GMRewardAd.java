// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import adstub.AdView;

/**
 * A video ad: loadAd answers on the main looper (no activity needed); showRewardAd covers the
 * activity with an "ad" view that plays PLAY_MILLIS, then closes; a tap on it skips (closes at
 * once).
 */
public class GMRewardAd {
    public static final long PLAY_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMRewardedAdListener listener;
    private boolean ready;

    /**
     * The activity may be null.
     */
    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMRewardAdLoadCallback callback) {
        handler.post(() -> {
            if (!GMMediationAdSdk.isInitialized() || TextUtils.isEmpty(adUnitId)) {
                callback.onRewardVideoLoadFail(new AdError());
            } else {
                ready = true;
                callback.onRewardVideoAdLoad();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Main thread only; does nothing unless an ad is ready.
     */
    public void showRewardAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView view = AdView.addTo(content);
        Runnable close = () -> {
            view.setOnClickListener(null);
            content.removeView(view);
            listener.onRewardedAdClosed();
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(close);
            close.run();
        });
        listener.onRewardedAdShow();
        handler.postDelayed(close, PLAY_MILLIS);
    }
}
