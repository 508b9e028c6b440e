package com.valrera.android.sdk.bean;

/**
 * One ad request: which slot type to show ("reward_video" or "full_video") and for what.
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean cdIgnor;
    private boolean redPacket;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * XSAdSdk compares this with "full_video"; any other value, null included, goes to the reward
     * slot.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }
}
