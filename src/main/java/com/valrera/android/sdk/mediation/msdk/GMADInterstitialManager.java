/*
 * Holds the single GroMore interstitial instance; IAdInterService declares no methods for it to
 * implement.
 */
package com.valrera.android.sdk.mediation.msdk;

import com.valrera.android.sdk.mediation.IAdInterService;

public class GMADInterstitialManager implements IAdInterService {
    private static final GMADInterstitialManager INSTANCE = new GMADInterstitialManager();

    public static GMADInterstitialManager getInstance() {
        return INSTANCE;
    }
}
