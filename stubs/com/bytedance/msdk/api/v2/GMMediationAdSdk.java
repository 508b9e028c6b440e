// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GMMediationAdSdk {
    private static final Map<String, Object> extraInfo = new HashMap<>();
    private static boolean initialized;

    /**
     * Ads load only once this has been called.
     */
    public static void initialize(Context context, GMAdConfig config) {
        // The context and config are ignored here, while the GroMore SDK sets itself up from the
        // config's app id.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Empty until someone puts values in; the same map on every call.
     */
    public static Map<String, Object> getGMSDKExtraInfo() {
        return extraInfo;
    }
}
