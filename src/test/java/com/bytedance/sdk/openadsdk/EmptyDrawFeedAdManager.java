/** Test host: an ad manager whose draw-feed loads succeed with no ads in the list, as an ad network may answer. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class EmptyDrawFeedAdManager extends TTAdManager {
    public EmptyDrawFeedAdManager() {
        super(new TTAdConfig.Builder().build());
    }

    @Override
    public TTAdNative createAdNative(Context context) {
        return (adSlot, listener) -> new Handler(Looper.getMainLooper()).post(() -> listener.onDrawFeedAdLoad(new ArrayList<>()));
    }
}
