/** Stand-in for Bytedance (Pangle) ads' TTDrawFeedAd: a full-screen video ad in a feed. */
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

public interface TTDrawFeedAd extends TTNativeAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setPauseIcon(Bitmap icon, int sizeDp);
}
