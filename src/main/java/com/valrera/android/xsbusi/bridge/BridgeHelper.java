package com.valrera.android.xsbusi.bridge;

public class BridgeHelper {
    /**
     * Null until the game calls setBridge.
     */
    private static XSBridge bridge;

    /**
     * The game hands its bridge in when it starts.
     */
    public static void setBridge(XSBridge xsBridge) {
        bridge = xsBridge;
    }

    public static XSBridge getBridge() {
        return bridge;
    }
}
