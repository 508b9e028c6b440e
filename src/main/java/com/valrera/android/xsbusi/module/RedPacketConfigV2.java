package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        /** Seconds a full-screen video must play to earn the video reward. */
        public int playTime;
    }
}
