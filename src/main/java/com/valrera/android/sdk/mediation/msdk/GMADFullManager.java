/*
 * Singleton full-screen GroMore video slot; the base class reads its ad unit from
 * GMAdID.getFullAdId at each load.
 */
package com.valrera.android.sdk.mediation.msdk;

public class GMADFullManager extends GMADVideoManager {
    private static final GMADFullManager INSTANCE = new GMADFullManager();

    public static GMADFullManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getAdUnitId() {
        return GMAdID.getFullAdId();
    }
}
