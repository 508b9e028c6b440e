package com.valrera.android.xsbusi.module;

public class CombineRule {
    /** Inclusive range of success counts the rule covers, -1 for an open end. */
    public int[] times;
    /** 1: a fixed rate; 2: a random rate between rate and rate2. */
    public int type;
    public int rate;
    /**
     * Read only when type is 2.
     */
    public int rate2;
}
