/*
 * Reads the CHANNEL meta-data of this app's manifest through XSBusi.context, which must be set
 * before the first call.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

public class ChannelTools {

    /**
     * The manifest's meta-data CHANNEL, empty when it has none.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; a numeric
            // android:value is stored as an integer, so getString finds no String there and
            // returns the default.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
