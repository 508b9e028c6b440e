/*
 * A guide's phase with two string values, held as plain fields.
 */
package com.valrera.android.xsbusi.module;

public class GuideBean {
    public int phase;
    public String firstValue;
    public String secondValue;
}
