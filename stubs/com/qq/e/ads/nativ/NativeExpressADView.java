/**
 * Stand-in for Tencent GDT's NativeExpressADView, the view of one loaded ad. The stand-in ad
 * network never loads an ad, so this view holds no content.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
