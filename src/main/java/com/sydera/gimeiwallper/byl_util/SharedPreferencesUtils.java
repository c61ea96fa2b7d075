package com.sydera.gimeiwallper.byl_util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key/value store, initialised once by VqsApplication. It uses the same file "douyingril"
 * as SharedPreferencesUtil, so keys such as "video_path" and "video_sound" are shared by both.
 * Missing keys answer "" for strings, 0 for numbers and false for booleans.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "douyingril";
    private static SharedPreferences preferences;

    public static void initSharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static String getStringDate(String key) {
        return preferences.getString(key, "");
    }

    public static void setStringDate(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getIntDate(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setIntDate(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBooleanDate(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void setBooleanDate(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static float getFloatDate(String key) {
        return preferences.getFloat(key, 0f);
    }

    public static void setFloatDate(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }
}
