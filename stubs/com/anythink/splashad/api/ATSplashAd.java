// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.splashad.api;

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

import java.util.HashSet;
import java.util.Set;

import adstub.AdView;

/**
 * A splash ad: loadAd answers on the main looper and caches the ad for its placement until one is
 * shown; show puts an "ad" view into the container, which a tap reports as a click and which goes
 * away after SHOW_MILLIS.
 */
public class ATSplashAd {
    public static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATSplashAdListener listener;
    private static final Set<String> cached = new HashSet<>();

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (!ATSDK.isInitialized() || TextUtils.isEmpty(placementId)) {
                listener.onNoAdError(new AdError());
            } else {
                cached.add(placementId);
                listener.onAdLoaded(false);
            }
        });
    }

    public boolean isAdReady() {
        return cached.contains(placementId);
    }

    /**
     * Main thread only; does nothing unless an ad is ready.
     */
    public void show(Activity activity, ViewGroup container) {
        if (!cached.remove(placementId)) {
            return;
        }
        ATAdInfo info = new ATAdInfo();
        TextView view = AdView.addTo(container);
        view.setOnClickListener(v -> listener.onAdClick(info));
        listener.onAdShow(info);
        handler.postDelayed(() -> {
            container.removeView(view);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, SHOW_MILLIS);
    }
}
