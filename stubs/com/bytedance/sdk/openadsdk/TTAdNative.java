/** Stand-in for Bytedance (Pangle) ads' TTAdNative: loads draw (full-screen video) feed ads. */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    void loadDrawFeedAd(AdSlot adSlot, DrawFeedAdListener listener);

    interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }
}
