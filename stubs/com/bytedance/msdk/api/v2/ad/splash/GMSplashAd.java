// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import adstub.AdView;

/**
 * A splash ad: loadAd answers on the main looper; showAd puts an "ad" view into the container,
 * which a tap reports as a click and which goes away after SHOW_MILLIS.
 */
public class GMSplashAd {
    public static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMSplashAdListener listener;
    private boolean ready;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, GMSplashAdLoadCallback callback) {
        handler.post(() -> {
            if (!GMMediationAdSdk.isInitialized() || TextUtils.isEmpty(adUnitId)) {
                callback.onSplashAdLoadFail(new AdError());
            } else {
                ready = true;
                callback.onSplashAdLoadSuccess();
            }
        });
    }

    /**
     * Main thread only; does nothing unless an ad has loaded and not been shown.
     */
    public void showAd(ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        TextView view = AdView.addTo(container);
        view.setOnClickListener(v -> listener.onAdClicked());
        listener.onAdShow();
        handler.postDelayed(() -> {
            container.removeView(view);
            listener.onAdDismiss();
        }, SHOW_MILLIS);
    }
}
