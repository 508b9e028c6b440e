package com.valrera.android.xsbusi.gamemodule;

public class LuckDrawResult {
    /**
     * Either an HTTP code (-1 when no status was read) or the server's own code.
     */
    public String code;
    public String msg;
    /** 1: cash; otherwise a withdraw chance. */
    public int rewardType;
    public String rewardValue;
}
