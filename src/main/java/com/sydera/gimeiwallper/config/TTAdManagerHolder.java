/*
 * Keeps a flag for whether the ad SDK has been initialised, and gives out its manager only after
 * init has run.
 */
package com.sydera.gimeiwallper.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sydera.gimeiwallper.R;

/**
 * Holds the Bytedance ad SDK: init once from VqsApplication, then get() hands out its TTAdManager.
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            // Calling get before init fails here, so init must come first, at application start.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // Repeat init calls are ignored, so the SDK is configured only once.
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_TT_AD_APP_ID")
                    .appName(context.getString(R.string.app_name))
                    .build());
            sInit = true;
        }
    }
}
