/*
 * The settings for one red-packet reward, held as plain public fields.
 */
package com.valrera.android.xsbusi.module;

import java.util.UUID;

public class RedPacketRewardConfig {
    /**
     * Each new instance starts with its own random UUID string as its id.
     */
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int type;
    public int times;
    public int index;
    public int nextLevelTitleCount;
    public int level;
    public int huanChongStatus;
    public float value;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public boolean isMoveDown;
    public String source;
}
