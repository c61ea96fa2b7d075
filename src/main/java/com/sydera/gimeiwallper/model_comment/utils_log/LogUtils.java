/*
 * Forwards error and info messages to Android's Log only while the static isShow flag is true,
 * which starts false.
 */
package com.sydera.gimeiwallper.model_comment.utils_log;

import android.util.Log;

/**
 * 控制是否显示Log
 */
public class LogUtils {

    public static boolean isShow=false;
    public static void e(String tag, String msg) {
        if (isShow) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShow) {
            Log.i(tag, msg);
        }
    }
}
