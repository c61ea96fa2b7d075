/**
 * Stand-in for UMeng share's PlatformConfig: keeps the WeChat and QQ app credentials the app
 * registers (no platform is reached with them here).
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, qqId, qqKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }
}
