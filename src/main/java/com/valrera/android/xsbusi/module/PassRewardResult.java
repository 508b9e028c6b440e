/*
 * A pass reward's code, message and amount.
 */
package com.valrera.android.xsbusi.module;

public class PassRewardResult {
    public int code;
    public String msg;
    public String amount;

    public PassRewardResult(int code, String msg) {
        // The amount defaults to an empty string rather than null.
        this(code, msg, "");
    }

    public PassRewardResult(int code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}
