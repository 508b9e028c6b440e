/*
 * Holds fixed ad identifiers for one mediation setup as static constants and returns some of the
 * placement IDs through static getters, with no channel-based lookup.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {
    public static final String NATIVE_AD = "native";
    public static final String FULL_VIDEO = "full_video";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String SPLASH ="102216992";
    /**
     * Both maps start empty, and nothing in this class reads or writes them, so the getters below
     * return the same fixed values whatever the maps contain.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();

    public static final  String INTERSTITIAL = "interstitial";
    public static final String BANNER_AD = "banner";


    public static final String ADKEY = "YOUR_GROMORE_APP_ID";


    //全屏广告
    private static final String FULL_PLACEMENTID = "102216487";

    //激励广告
    private static final String REWARD_PLACEMENTID = "102216776";
    //激励广告2
    private static final String REWARD_PLACEMENTID2 = "102216993";
    //插屏广告
    private static final String INTERSTITIAL_PLACEMENTID = "102216775";
    //banner广告
    private static final String BANNER_PLACEMENTID = "";
    //native广告
    private static final String NATIVE_PLACEMENTID = "";


    /**
     * Returns the full-screen placement constant directly.
     */
    public static String getFullAdId(){
        return FULL_PLACEMENTID;
    }

    public static String getRewardAdId(){
        return REWARD_PLACEMENTID;
    }

    /**
     * Second reward placement, kept apart from getRewardAdId so callers can request either of the
     * two slots.
     */
    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;
    }

    public static String getInterAdId(){
        return INTERSTITIAL_PLACEMENTID;
    }

    public static void init(){
    }


}
