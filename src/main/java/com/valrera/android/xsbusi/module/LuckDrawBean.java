/*
 * The server's reply to a draw; its balance is stored as the account amount only for cash rewards.
 */
package com.valrera.android.xsbusi.module;

public class LuckDrawBean extends BaseRespBean {
    public Data data;

    public static class Data {
        /** 1: cash; otherwise a withdraw chance. */
        public int rewardType;
        public String rewardValue;
        public String balance;
    }
}
