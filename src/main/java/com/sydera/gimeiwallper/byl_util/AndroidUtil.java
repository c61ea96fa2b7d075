/*
 * Small device helpers: dp and px conversion, screen width, version lookups for installed packages
 * and APK files, the phone model, and window dimming.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

public class AndroidUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // The inverse conversion, with the same rounding. For example, 100px at density 3 is
        // 33.33, which becomes 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        // Reads the current display metrics, so the value follows the screen's present
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //已安装应用的版本号，未安装时为 0
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    //本应用的版本名
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //安装包文件的版本号，读不到时为 0
    public static int getApkInfoVersionCode(String apkPath, Context context) {
        // getPackageArchiveInfo returns null when the file is missing or is not a readable APK,
        // and that case becomes 0.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    //手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //设置窗口背景透明度（弹窗时变暗）
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha applies to the whole activity window. 1 is opaque, and lower values let what lies
        // behind show through.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void clearWallpaper(Context context) {
        // Delegates to WallUtil, so both entry points clear the wallpaper the same way.
        WallUtil.clearWallpaper(context);
    }
}
