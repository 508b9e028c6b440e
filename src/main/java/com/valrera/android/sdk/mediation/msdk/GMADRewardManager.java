/*
 * Singleton first GroMore reward video slot; the base class reads its ad unit from
 * GMAdID.getRewardAdId at each load.
 */
package com.valrera.android.sdk.mediation.msdk;

public class GMADRewardManager extends GMADVideoManager {
    private static final GMADRewardManager INSTANCE = new GMADRewardManager();

    public static GMADRewardManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getAdUnitId() {
        return GMAdID.getRewardAdId();
    }
}
