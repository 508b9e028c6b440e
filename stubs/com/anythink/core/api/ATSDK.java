// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static boolean initialized;

    /**
     * Ads load only once this has been called.
     */
    public static void init(Context context, String appId, String appKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
