/**
 * Stand-in for Bytedance (Pangle) ads' TTNativeAd: one loaded ad. The stand-in ad network never
 * loads one, so nothing implements it here.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {
    View getAdView();

    TTImage getIcon();

    String getTitle();

    String getButtonText();

    int getAppCommentNum();

    void setActivityForDownloadApp(Activity activity);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
