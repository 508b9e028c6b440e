// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    private String appId;
    private String appName;

    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
