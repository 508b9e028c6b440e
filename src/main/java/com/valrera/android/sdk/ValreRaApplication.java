/*
 * Stores the application in two static fields before ServiceManager.init and
 * MediationManger.initMediation run, so code they call can already read XSBusi.context.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;

/**
 * Starts the SDK with the application.
 */
public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.context = this;
        ServiceManager.init();
        MediationManger.initMediation(this);
    }
}
