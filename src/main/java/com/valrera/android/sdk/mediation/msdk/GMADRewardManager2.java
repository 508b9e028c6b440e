/*
 * Singleton second GroMore reward video slot; the base class reads its ad unit from
 * GMAdID.getReward2AdId at each load.
 */
package com.valrera.android.sdk.mediation.msdk;

public class GMADRewardManager2 extends GMADVideoManager {
    private static final GMADRewardManager2 INSTANCE = new GMADRewardManager2();

    public static GMADRewardManager2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getAdUnitId() {
        return GMAdID.getReward2AdId();
    }
}
