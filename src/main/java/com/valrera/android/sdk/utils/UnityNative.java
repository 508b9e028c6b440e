package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.UUID;

/**
 * The SDK's side of the game: events, the device id and the WeChat account.
 */
public class UnityNative {
    /**
     * Stored in DataCenter under this key, so the id survives restarts.
     */
    private static final String KEY_TDID = "TDID";

    public static void OnEvent(String event) {
        XSSdk.onEvent(event);
    }

    public static void OnEvent(String event, String json) {
        XSSdk.onEvent(event, json);
    }

    /**
     * This install's device id, made the first time it is asked for.
     */
    public static synchronized String getTdid() {
        // Synchronized, so two first calls cannot each make and store a different id.
        String tdid = DataCenter.getString(KEY_TDID, null);
        if (tdid == null) {
            // A random UUID without hyphens: 32 hex characters.
            tdid = UUID.randomUUID().toString().replace("-", "");
            DataCenter.putString(KEY_TDID, tdid);
        }
        return tdid;
    }

    public static boolean hasRegister() {
        // True only after WxHandler stored 1 at a successful sign-in.
        return DataCenter.getInt(WxHandler.KEY_WX_BIND, 0) == 1;
    }

    public static String getUserWxName() {
        return DataCenter.getString(WxHandler.KEY_WX_NAME, "");
    }
}
