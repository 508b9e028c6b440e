package com.valrera.android.xsbusi.module;

public class AdRule {
    /** Inclusive range of counts the rule covers, -1 for an open end. */
    public int[] times;
    /** Gaps between forced videos, used in turn. */
    public int[] rate;
}
