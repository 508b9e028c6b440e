/*
 * Singleton full-screen TopOn video slot; its placement comes from ATAdID.getAdID with FULL_VIDEO,
 * read at each load.
 */
package com.valrera.android.sdk.mediation.topon;

public class ATADFullManager extends ATADVideoManager {
    private static final ATADFullManager INSTANCE = new ATADFullManager();

    public static ATADFullManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getPlacementId() {
        return ATAdID.getAdID(ATAdID.FULL_VIDEO);
    }
}
