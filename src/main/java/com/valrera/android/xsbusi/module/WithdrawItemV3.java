package com.valrera.android.xsbusi.module;

public class WithdrawItemV3 {
    public int id;
    /** 1: a tier with a limited number of uses (residue); 2: a balance tier. */
    public int type;
    /**
     * Meaningful only when type is 1.
     */
    public int residue;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
    /** 1: the uses come back daily. */
    public int daysUp;
    public String balance;
    public String tipBar1;
}
