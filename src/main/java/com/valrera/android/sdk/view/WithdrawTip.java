package com.valrera.android.sdk.view;

/**
 * One row of WithdrawTipView: its type, value, progress maximum and expiry time (ms).
 */
public class WithdrawTip {
    public int type;
    public String value;
    public int pbMax;
    public long expiredTime;
}
