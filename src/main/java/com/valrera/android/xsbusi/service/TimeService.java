package com.valrera.android.xsbusi.service;

/**
 * The server's clock: the device clock corrected by the Date of the last server reply.
 */
public class TimeService {
    private volatile long offset;

    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    public void onServerTime(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }
}
