/*
 * Converts whole dp values to pixels by screen density, rounded to the nearest pixel.
 */
package com.sydera.gimeiwallper.byl_util;

import android.content.Context;

public class ConverUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
