/**
 * Stand-in for Bytedance (Pangle) ads' TTAdManager. There is no ad network here: the TTAdNative it
 * creates answers every load through the listener's onError, on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    public static final int ERROR_NO_AD = 1;
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadDrawFeedAd(final AdSlot adSlot, final DrawFeedAdListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, "no ad for code id " + adSlot.getCodeId());
                    }
                });
            }
        };
    }

    /** The stand-in reaches no ad network, so it needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
