package com.valrera.android.xsbusi.module;

import java.util.List;

public class InitConfig extends BaseRespBean {
    /**
     * Null when the reply lacks it; InitConfigService then serves its all-default values.
     */
    public Data data;

    public static class Data {
        /** 0: TopOn, 1: GroMore. */
        public int mediation;
        public int withdrawSecondLimit;
        public List<CombineRule> combineRules;
        public List<AdRule> forceCfgs;
        /** Red packets up to this count play full-screen videos. */
        public int fullVideo;
        public int withdrawMode;
        /** Red packets needed before the 0.3 withdrawal. */
        public int withdraw3Limit;
        public boolean coopChannel;
        public boolean attr;
        public boolean realAttr;
        /** Success counts reported as conversions. */
        public int[] keyLevels;
    }
}
