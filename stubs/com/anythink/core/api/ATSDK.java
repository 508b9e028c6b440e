// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    /**
     * Nothing to set up: the stand-in's ads need no account.
     */
    public static void init(Context context, String appId, String appKey) {
    }
}
