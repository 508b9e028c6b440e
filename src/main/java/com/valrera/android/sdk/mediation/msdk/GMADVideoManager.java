package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * One GroMore video slot (reward or full-screen): keeps one preloaded ad, shows it, and preloads
 * the next one when it closes.
 */
public abstract class GMADVideoManager implements IAdVideoService {
    /**
     * The newest ad, whether loading or loaded. Each load replaces it, and it is shown straight
     * away only once isReady is true.
     */
    private GMRewardAd rewardAd;

    /**
     * Read at every load.
     */
    protected abstract String getAdUnitId();

    @Override
    public void showAd(Activity activity, AdData data, XSAdSdk.VideoRewardCallback callback) {
        // A ready ad shows at once. Otherwise a new one loads and shows when it arrives, so the
        // user waits on the load.
        if (rewardAd != null && rewardAd.isReady()) {
            show(rewardAd, activity, callback);
        } else {
            loadRewardAd(activity, callback, true);
        }
    }

    /**
     * Loads an ad (the activity may be null unless showWhenLoaded); the callback hears of a failed
     * load and, when the ad is shown, of its play and close.
     */
    public void loadRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback, boolean showWhenLoaded) {
        // A preload is skipped while a ready ad is held; a load meant for showing always starts a
        // new ad.
        if (!showWhenLoaded && rewardAd != null && rewardAd.isReady()) {
            return;
        }
        GMRewardAd ad = new GMRewardAd(activity, getAdUnitId());
        // Stored before loading ends, so a later showAd finds it once it turns ready.
        rewardAd = ad;
        ad.loadAd(new GMRewardAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                if (showWhenLoaded) {
                    show(ad, activity, callback);
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // Logged even for preloads, whose callback is null.
                XSSDKDebug.onError("ERROR_GM_VIDEO_LOAD");
                if (callback != null) {
                    callback.onAdError();
                }
            }
        });
    }

    private void show(GMRewardAd ad, Activity activity, XSAdSdk.VideoRewardCallback callback) {
        ad.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                if (callback != null) {
                    callback.onAdPlay();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                if (callback != null) {
                    callback.onAdOver();
                }
                // Preloads the next ad with no activity and no callback, so a failure is only
                // logged.
                loadRewardAd(null, null, false);
            }
        });
        ad.showRewardAd(activity);
    }
}
