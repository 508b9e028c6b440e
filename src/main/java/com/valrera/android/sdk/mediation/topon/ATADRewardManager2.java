/*
 * Singleton second TopOn reward video slot; its placement comes from ATAdID.getReward2AdId, read
 * at each load.
 */
package com.valrera.android.sdk.mediation.topon;

public class ATADRewardManager2 extends ATADVideoManager {
    private static final ATADRewardManager2 INSTANCE = new ATADRewardManager2();

    public static ATADRewardManager2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getPlacementId() {
        return ATAdID.getReward2AdId();
    }
}
