/*
 * Static entry points: the current time from TimeService, corrected to the server's clock, and
 * events that are only written to the info log.
 */
package com.valrera.android.xsbusi;

import android.util.Log;

import com.valrera.android.xsbusi.service.TimeService;

public class XSSdk {
    private static final String TAG = "XSSdk";

    public static long getCurrentTime() {
        return ServiceManager.getService(TimeService.class).getCurrentTime();
    }

    public static void onEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(String event, String json) {
        Log.i(TAG, "event " + event + " " + json);
    }
}
