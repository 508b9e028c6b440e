/*
 * One past withdrawal: its text, date, amount, message and status code.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public String info;
    public String date;
    public String amount;
    public String msg;
    public int status;
}
