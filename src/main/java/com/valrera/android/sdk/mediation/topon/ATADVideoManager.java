package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * One TopOn video slot (reward or full-screen): keeps one preloaded ad, shows it, and preloads
 * the next one when it closes.
 */
public abstract class ATADVideoManager implements IAdVideoService {
    /**
     * Null until the first load; replaced whenever no ready ad is held.
     */
    private Slot slot;

    /**
     * Read at every load, so a channel override in ATAdID applies.
     */
    protected abstract String getPlacementId();

    @Override
    public void showAd(Activity activity, AdData data, XSAdSdk.VideoRewardCallback callback) {
        // A ready ad shows at once. Otherwise a new slot loads and then shows itself from its own
        // listener.
        if (slot != null && slot.ad.isAdReady()) {
            slot.show(activity, callback);
        } else {
            slot = new Slot(activity, callback, true);
        }
    }

    /**
     * Preloads an ad unless one is ready; the callback hears only of a failed load.
     */
    public void loadRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback) {
        // A preload never replaces a slot whose ad is already ready.
        if (slot == null || !slot.ad.isAdReady()) {
            slot = new Slot(activity, callback, false);
        }
    }

    /**
     * One loaded (or loading) ad and whom its events go to; the listener is set once, so a show
     * swaps in the activity and callback of the caller.
     */
    private class Slot implements ATRewardVideoListener {
        final ATRewardVideoAd ad;
        Activity activity;
        XSAdSdk.VideoRewardCallback callback;
        final boolean showWhenLoaded;

        Slot(Activity activity, XSAdSdk.VideoRewardCallback callback, boolean showWhenLoaded) {
            this.activity = activity;
            this.callback = callback;
            this.showWhenLoaded = showWhenLoaded;
            // The placement id is read here, so each slot keeps the id it was made with.
            ad = new ATRewardVideoAd(activity, getPlacementId());
            // The listener is set before load, so no load event is missed.
            ad.setAdListener(this);
            ad.load();
        }

        void show(Activity activity, XSAdSdk.VideoRewardCallback callback) {
            // Swaps in the showing caller, so play and close events go to it and not to whoever
            // preloaded.
            this.activity = activity;
            this.callback = callback;
            ad.show(activity);
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (showWhenLoaded) {
                // Shows on the activity given when the slot was made.
                ad.show(activity);
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            // Logged for preloads too, whose callback is null.
            XSSDKDebug.onError("ERROR_AT_VIDEO_LOAD");
            if (callback != null) {
                callback.onAdError();
            }
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            if (callback != null) {
                callback.onAdPlay();
            }
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            if (callback != null) {
                callback.onAdOver();
            }
            // Preloads the next ad on the last activity shown on, with no callback; this slot is
            // replaced unless its ad still reports ready.
            loadRewardAd(activity, null);
        }
    }
}
