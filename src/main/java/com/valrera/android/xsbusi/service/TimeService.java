package com.valrera.android.xsbusi.service;

/**
 * The server's clock: the device clock corrected by the Date of the server's replies. A Date is
 * precise to the second, so the offset is kept while a new reading agrees with it within that.
 */
public class TimeService {
    private volatile long offset;

    public long getCurrentTime() {
        // offset stays 0 until a reply with a Date header arrives; until then this is the device
        // clock.
        return System.currentTimeMillis() + offset;
    }

    public void onServerTime(long serverTime) {
        long reading = serverTime - System.currentTimeMillis();
        // A reading within 1 s of the offset is ignored. E.g. with offset 5 000: a reading of 5
        // 400 keeps it, and 6 200 replaces it. A server time of 0 (no header) is ignored.
        if (serverTime > 0 && Math.abs(reading - offset) >= 1000) {
            offset = reading;
        }
    }
}
