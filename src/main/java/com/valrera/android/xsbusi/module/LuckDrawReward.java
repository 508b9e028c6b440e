/*
 * A withdraw-chance reward, kept until its expiry time in milliseconds.
 */
package com.valrera.android.xsbusi.module;

public class LuckDrawReward {
    public long expireTimeStamp;
    public String rewardValue;
}
