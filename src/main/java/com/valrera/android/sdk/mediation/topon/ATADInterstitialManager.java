/*
 * Holds the single TopOn interstitial instance; IAdInterService declares no methods for it to
 * implement.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.mediation.IAdInterService;

public class ATADInterstitialManager implements IAdInterService {
    private static final ATADInterstitialManager INSTANCE = new ATADInterstitialManager();

    public static ATADInterstitialManager getInstance() {
        return INSTANCE;
    }
}
