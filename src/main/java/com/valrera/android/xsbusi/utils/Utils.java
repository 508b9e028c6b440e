package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.os.SystemClock;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * Numbers parsed from strings: 0 when the string is null or not a number.
     */
    public static float getFloatValue(String value) {
        try {
            // A null input throws NullPointerException, which is caught like a format error.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleValue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongValue(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 2.5 is 7.5, so 8
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when the last accepted click was under half a second ago; a rejected click does not
     * restart the interval.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no click yet, so the first click is always accepted.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
