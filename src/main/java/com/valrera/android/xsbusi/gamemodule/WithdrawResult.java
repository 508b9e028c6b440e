package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
    public String code;
    public String msg;
    /** The tiers may have changed: reload them. */
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        // The int code is kept as a string, as LuckDrawResult keeps its code.
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
