/**
 * Stand-in for UMeng analytics' MobclickAgent (no analytics service here): page resume/pause
 * events are only written to the log when debug mode is on.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void onResume(Context context) {
        if (debug) Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (debug) Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
