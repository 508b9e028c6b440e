/*
 * A reply with a red packet's amount, anti tag, level and next-level count.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public int antiTag;
        public int nextLevelTitleCount;
        public int level;
        public int huanChongStatus;
    }
}
