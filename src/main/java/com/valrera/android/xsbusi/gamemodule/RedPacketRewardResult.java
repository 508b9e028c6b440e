/*
 * The outcome of a red-packet reward handed to the game: a code and message, plus either a config
 * id or a real source, with the amount.
 */
package com.valrera.android.xsbusi.gamemodule;

public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public String redAmount;
    public int realSource;
    /** Paid as the video reward. */
    public boolean video;

    public RedPacketRewardResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public RedPacketRewardResult(int code, String msg, String configId, String redAmount) {
        this(code, msg);
        this.configId = configId;
        this.redAmount = redAmount;
    }

    /**
     * This overload differs from the configId one only in its int third argument, and it leaves
     * configId null.
     */
    public RedPacketRewardResult(int code, String msg, int realSource, String redAmount) {
        this(code, msg);
        this.realSource = realSource;
        this.redAmount = redAmount;
    }
}
