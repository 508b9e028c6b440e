/*
 * A withdrawal reply carrying the account balance as a string.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 extends BaseRespBean {
    public Data data;

    public static class Data {
        public String balance;
    }
}
