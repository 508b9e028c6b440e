/*
 * Pairs a result code and message with the red-packet reward config it concerns.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigResult {
    public int code;
    public String msg;
    public RedPacketRewardConfig data;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
