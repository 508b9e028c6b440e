/*
 * Singleton first TopOn reward video slot; its placement comes from ATAdID.getAdID with
 * REWARD_VIDEO, read at each load.
 */
package com.valrera.android.sdk.mediation.topon;

public class ATADRewardManager extends ATADVideoManager {
    private static final ATADRewardManager INSTANCE = new ATADRewardManager();

    public static ATADRewardManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getPlacementId() {
        return ATAdID.getAdID(ATAdID.REWARD_VIDEO);
    }
}
