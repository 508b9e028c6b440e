/*
 * Resolves ad placement IDs for a second mediation network, choosing for each ad type between a
 * per-channel override and a fixed default. getAdID reads the current channel from ChannelTools
 * and looks it up in the map for the requested ad type. It falls back to the built-in placement
 * when that map has no non-null entry for the channel. The five maps are public, static and start
 * empty, so an override only takes effect once other code fills the right map before getAdID is
 * called.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class ATAdID {
    public static final String NATIVE_AD = "native";
    public static final String FULL_VIDEO = "full_video";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String SPLASH_PLACEMENTID = "b63884b91ee2d2";
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();
    public static HashMap<String, String> hashMapInter = new HashMap<>();
    public static HashMap<String, String> hashMapNative = new HashMap<>();
    public static HashMap<String, String> hashMapBanner = new HashMap<>();

    public static final  String INTERSTITIAL = "interstitial";
    public static final String BANNER_AD = "banner";

    public static final  String APPID = "YOUR_TOPON_APP_ID";
    public static final  String APP_SECRET = "YOUR_TOPON_APP_KEY";


    //全屏广告
    private static final String FULL_PLACEMENTID = "b63884b9112655";
    //激励广告
    private static final String REWARD_PLACEMENTID = "b63884b90006ec";
    //激励广告2
    private static final String REWARD_PLACEMENTID2 = "b63884b906f0f5";
    //插屏广告
    private static final String INTERSTITIAL_PLACEMENTID = "b63884b918054c";
    //banner广告
    private static final String BANNER_PLACEMENTID = "b6221b271eda6d";
    //native广告
    private static final String NATIVE_PLACEMENTID = "b6221b270ef682";


    /**
     * adType must be non-null, because equals is called on it. For example, getAdID(BANNER_AD)
     * checks hashMapBanner and otherwise returns BANNER_PLACEMENTID.
     */
    public static String getAdID(String adType){
        String channel = ChannelTools.getChannel();
        if (adType.equals(FULL_VIDEO)){
            // A key mapped to null is treated the same as a missing key. For example, channel "a"
            // with no entry returns FULL_PLACEMENTID, and after hashMapFull.put("a", "id1") the
            // same call returns "id1".
            if (hashMapFull.get(channel) == null){
                return FULL_PLACEMENTID;
            }else {
                return hashMapFull.get(channel);
            }
        }else if(adType.equals(REWARD_VIDEO)){
            if (hashMapReward.get(channel) == null){
                return REWARD_PLACEMENTID;
            }else {
                return hashMapReward.get(channel);
            }
        }else if(adType.equals(INTERSTITIAL)){
            // Interstitial, native and banner each read a map of their own.
            if (hashMapInter.get(channel) == null){
                return INTERSTITIAL_PLACEMENTID;
            }else {
                return hashMapInter.get(channel);
            }
        }else if(adType.equals(NATIVE_AD)){
            if (hashMapNative.get(channel) == null){
                return NATIVE_PLACEMENTID;
            }else {
                return hashMapNative.get(channel);
            }
        }else if(adType.equals(BANNER_AD)){
            if (hashMapBanner.get(channel) == null){
                return BANNER_PLACEMENTID;
            }else {
                return hashMapBanner.get(channel);
            }
        }
        // Reached for any adType outside the five handled, for example the value of
        // SPLASH_PLACEMENTID, so callers must be ready for null.
        return null;
    }

    /**
     * Unlike getAdID, these getters ignore the channel and the maps and always return the fixed
     * defaults.
     */
    public static String getRewardAdId(){
        return REWARD_PLACEMENTID;
    }

    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;
    }

    public static String getInterAdId(){
        return INTERSTITIAL_PLACEMENTID;
    }

    public static void init(){
    }


}
