/** Stand-in for Bytedance (Pangle) ads' TTAdConfig: the app id and name passed to TTAdSdk.init. */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final String appName;

    private TTAdConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    /**
     * This builder takes only the app id and name, unlike the real TTAdConfig builder, which has
     * many more options.
     */
    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId, appName);
        }
    }
}
