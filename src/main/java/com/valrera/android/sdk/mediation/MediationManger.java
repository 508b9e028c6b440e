/*
 * Chooses between two ad mediation SDKs, GMMediationAdSdk and ATSDK, from a config value read once
 * and cached. Every entry point branches on that value. Splash ads are loaded and shown through
 * whichever SDK is chosen, and GM splash callbacks are translated onto the caller's
 * ATSplashAdListener so callers handle one listener type. Reward, full-screen and interstitial
 * managers are handed out behind shared interfaces, and adPreLoad warms the video ones.
 * initMediation sets up both SDKs and must run before ads are requested.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.json.JSONObject;

public class MediationManger {

    private final static int MEDIATION_SUPPORT_TOPON = 0;
    private final static int MEDIATION_SUPPORT_MSDK = 1;
    /**
     * -1 means the value has not been read yet. Any config value other than 1 selects the AT
     * branch in every method below.
     */
    private static int MEDIA_SUPPORT = -1;

    public static int getMediationSupport() {
        // The config is read on first use and then cached; if it returns -1, it is read again on
        // the next call.
        if (MEDIA_SUPPORT == -1) {
            MEDIA_SUPPORT = ServiceManager.getService(InitConfigService.class).getMediation();
        }
        return MEDIA_SUPPORT;
    }

    public static void initMediation(Context context) {
        // Both SDKs are initialized whichever mediation is later chosen. GM gets the application
        // context, and ATSDK gets the context that was passed in.
        GMMediationAdSdk.initialize(context.getApplicationContext(), new GMAdConfig.Builder()
                .setAppId("YOUR_GM_APP_ID")
                .setAppName(UtilsHelper.getAppName(context))
                .build());
        ATSDK.init(context, ATAdID.APPID, ATAdID.APP_SECRET);
    }

    public static void showSplashAd(Activity activity, ViewGroup splashContainer, ATSplashAdListener listener) {
        // The GM branch adapts GM splash callbacks onto the caller's ATSplashAdListener, passing
        // null wherever AT would give ad info.
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            GMSplashAd splashAd = new GMSplashAd(activity, "YOUR_GM_SPLASH_UNIT_ID");
            GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                    .setImageAdSize(1080, 1920)
                    .setSplashPreLoad(true)
                    .setMuted(false)
                    .setTimeOut(5000)
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setSplashButtonType(1)
                    .setDownloadType(1)
                    .build();
            splashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdClick(null);
                }

                @Override
                public void onAdShow() {
                    listener.onAdShow(null);
                    UnityNative.OnEvent("GMSPLASH_SHOW");
                }

                @Override
                public void onAdShowFail(AdError adError) {
                    listener.onNoAdError(null);
                }

                @Override
                public void onAdSkip() {
                    // Skip and dismiss both report onAdDismiss, so the caller sees a single way
                    // out of the splash.
                    listener.onAdDismiss(null, null);
                }

                @Override
                public void onAdDismiss() {
                    listener.onAdDismiss(null, null);
                }
            });
            UnityNative.OnEvent("GMSPLASH_LOAD_START");
            splashAd.loadAd(adSlot, new GMSplashAdLoadCallback() {
                @Override
                public void onSplashAdLoadFail(AdError adError) {
                    // Load failure here and show failure above both map to onNoAdError.
                    listener.onNoAdError(null);
                }

                @Override
                public void onSplashAdLoadSuccess() {
                    // The caller hears loaded with isTimeout false before the ad is shown into
                    // splashContainer.
                    listener.onAdLoaded(false);
                    splashAd.showAd(splashContainer);
                    UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }
            });
        } else {
            // The listener is created inside the ATSplashAd constructor call, so it cannot name
            // atSplashAd. The holder is filled right after construction and read when onAdLoaded
            // fires.
            ATSplashWrapper splashWrapper = new ATSplashWrapper();
            ATSplashAd atSplashAd = new ATSplashAd(activity, "YOUR_TOPON_SPLASH_PLACEMENT_ID", new ATSplashAdListener() {
                @Override
                public void onAdLoaded(boolean isTimeout) {
                    // A load that reports isTimeout true is neither forwarded nor shown, but the
                    // load-over event is still sent.
                    if (!isTimeout) {
                        listener.onAdLoaded(isTimeout);
                        splashWrapper.splashAd.show(activity, splashContainer);
                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }

                @Override
                public void onNoAdError(com.anythink.core.api.AdError adError) {
                    listener.onNoAdError(adError);
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    listener.onAdShow(atAdInfo);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    listener.onAdClick(atAdInfo);
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    listener.onAdDismiss(atAdInfo, atSplashAdExtraInfo);
                }
            });
            splashWrapper.splashAd = atSplashAd;
            // An ad that is already ready is shown at once without loading, so onAdLoaded is never
            // forwarded to the caller on that path.
            if (atSplashAd.isAdReady()) {
                atSplashAd.show(activity, splashContainer);
            } else {
                atSplashAd.loadAd();
            }
            // The load-start event is sent after show or load has been called, on both paths.
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }
    }

    public static void adPreLoad(Activity context) {
        // Warms the first reward, full-screen and second reward managers of the chosen SDK; the
        // interstitial manager is not preloaded here.
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            // GM managers are loaded with null arguments and false, while AT managers get the
            // activity and null.
            GMADRewardManager.getInstance().loadRewardAd(null, null, false);
            GMADFullManager.getInstance().loadRewardAd(null, null, false);
            GMADRewardManager2.getInstance().loadRewardAd(null, null, false);
        } else {
            ATADRewardManager.getInstance().loadRewardAd(context, null);
            ATADFullManager.getInstance().loadRewardAd(context, null);
            ATADRewardManager2.getInstance().loadRewardAd(context, null);
        }
    }

    /**
     * Callers use the returned IAdVideoService without knowing which SDK backs it; the full-screen
     * getter below returns the same interface.
     */
    public static IAdVideoService getReward1Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        } else {
            return ATADRewardManager.getInstance();
        }
    }

    public static IAdVideoService getReward2Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        } else {
            return ATADRewardManager2.getInstance();
        }
    }

    /**
     * Same selection for interstitials, returned behind IAdInterService.
     */
    public static IAdInterService getInterInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADInterstitialManager.getInstance();
        } else {
            return ATADInterstitialManager.getInstance();
        }
    }

    public static IAdVideoService getFullInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADFullManager.getInstance();
        } else {
            return ATADFullManager.getInstance();
        }
    }

    /**
     * Looks for a JSON string under gm_usb in the GM SDK extra info and returns
     * rewardVideo.label_name from it. Any missing level gives null. Any exception, such as a
     * non-string value or bad JSON, is swallowed and also gives null. A rewardVideo object without
     * label_name gives an empty string.
     */
    public static String getUserFlag() {
        try {
            if (GMMediationAdSdk.getGMSDKExtraInfo() != null) {
                if (GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb") != null) {
                    String labelUsb = (String) GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb");
                    if (!TextUtils.isEmpty(labelUsb)) {
                        JSONObject jsonObject = new JSONObject(labelUsb);
                        JSONObject objectVideo = jsonObject.optJSONObject("rewardVideo");
                        if (objectVideo != null) {
                            return objectVideo.optString("label_name");
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Mutable holder so that the splash listener can reach the ATSplashAd created in the same
     * expression.
     */
    private static class ATSplashWrapper {
        public ATSplashAd splashAd;
    }
}
