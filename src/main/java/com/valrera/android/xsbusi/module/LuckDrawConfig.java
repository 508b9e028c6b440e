package com.valrera.android.xsbusi.module;

public class LuckDrawConfig extends BaseRespBean {
    /**
     * With no data, the draw score is the default 100 and there is no warning.
     */
    public Data data;

    public static class Data {
        /** Points needed for a draw chance. */
        public int score;
        /** The account's risk flag: red packets pay the least. */
        public boolean warning;
    }
}
