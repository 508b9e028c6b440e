/*
 * Stand-in for TongDun's device fingerprint agent (its SDK can't be had here): init computes a
 * fingerprint of this device, which onEvent answers as the "black box".
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";
    private static volatile String blackBox = "";

    public static void init(Context context, String env) {
        String device = env + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "|"
                + context.getPackageName();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            blackBox = hex.toString();
        } catch (Exception e) {
            blackBox = "";
        }
    }

    /**
     * The black box of this device, empty before init.
     */
    public static String onEvent(Context context) {
        return blackBox;
    }
}
