/**
 * Stand-in for Bytedance (Pangle) ads' TTAdSdk: init keeps the config and hands out the one
 * TTAdManager; getAdManager returns it (null before init).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        if (manager == null) manager = new TTAdManager(config);
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
