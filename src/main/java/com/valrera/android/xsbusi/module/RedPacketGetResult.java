/*
 * A reply with the amount just granted and the resulting balance.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketGetResult extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}
