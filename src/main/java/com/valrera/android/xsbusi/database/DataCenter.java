/*
 * Reads and writes single values in one private preferences file, named xsbusi_data, which is
 * fetched from XSBusi.context on every call.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The SDK's stored values, kept in the application's SharedPreferences.
 */
public class DataCenter {
    private static final String PREFS_NAME = "xsbusi_data";

    /**
     * XSBusi.context must be set before the first read or write, because the file is looked up
     * again each time.
     */
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        // apply() makes the value visible to the next get at once and writes it to disk in the
        // background.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
