package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;

public class XSAdSdk {

    /**
     * Full-screen ads go to the full video slot, every other type to the first reward slot of the
     * SDK that MediationManger picks; they show on the game's activity.
     */
    public static void showAd(AdData data, VideoRewardCallback callback) {
        // An activity never set, or already collected, gives the callback an error at once; the
        // callback must not be null.
        Activity activity = AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
        if (activity == null) {
            callback.onAdError();
            return;
        }
        IAdVideoService service = "full_video".equals(data.getType())
                ? MediationManger.getFullInstance() : MediationManger.getReward1Instance();
        // The mediation SDKs are always called on the UI thread, whichever thread showAd came
        // from.
        activity.runOnUiThread(() -> service.showAd(activity, data, callback));
    }

    public interface VideoRewardCallback {
        void onAdError();

        void onAdPlay();

        void onAdOver();

        void onAdCD();
    }
}
