package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * A rewarded or full-screen video slot of one mediation SDK.
 */
public interface IAdVideoService {
    /**
     * XSAdSdk calls this on the UI thread. Implementations also accept a null callback.
     */
    void showAd(Activity activity, AdData data, XSAdSdk.VideoRewardCallback callback);
}
