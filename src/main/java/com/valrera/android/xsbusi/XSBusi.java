package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * The SDK's hold on the application.
 */
public class XSBusi {
    /**
     * Holds the application, not an activity. Must be set before ServiceManager.init, ChannelTools
     * or openWithdraw run.
     */
    public static Context context;
}
