// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {

    public static BaiduOption.Builder getGMAdSlotBaiduOption() {
        return new BaiduOption.Builder();
    }

    /**
     * Baidu-network settings of a slot; the stand-in has none.
     */
    public static class BaiduOption {

        public static class Builder {
            public BaiduOption build() {
                return new BaiduOption();
            }
        }
    }
}
