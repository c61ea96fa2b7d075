/*
 * Static helpers for wallpaper work. They check whether the plugin package is installed, reset the
 * wallpaper, send the user to the home screen, and find or end the process running
 * LiveWallpaperService.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;

import java.io.IOException;
import java.util.List;

/**
 * Wallpaper helpers: the helper app's presence, clearing the wallpaper, going home, and the live
 * wallpaper service's state and process.
 */
public class WallUtil {

    //插件（起势助手）是否已安装
    public static boolean isAvilible(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // this check answers false.
            context.getPackageManager().getPackageInfo(Constants.QISHI_PLUG_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //清除壁纸，恢复系统默认
    public static void clearWallpaper(Context context) {
        try {
            // Resets to the system default wallpaper. An IOException is printed and otherwise
            // ignored.
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //回到桌面
    public static void toDesktop(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when the context is not an Activity, for example a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //当前动态壁纸是否为该包的
    public static boolean isLiveWallpaperRunning(Context context, String packageName) {
        // getWallpaperInfo is null when a static image wallpaper is set, so this answers false in
        // that case.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && packageName.equals(info.getPackageName());
    }

    /**
     * Pid of the process running LiveWallpaperService, or 0 when it is not running or runs in this
     * app's own process (which must not be killed).
     */
    public static int getCurrServicePid(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions, getRunningServices lists only the calling app's own services,
        // which is enough to find LiveWallpaperService.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // A match is accepted only outside this process, so the caller never kills itself.
                if (LiveWallpaperService.class.getName().equals(info.service.getClassName())
                        && info.pid != Process.myPid()) {
                    return info.pid;
                }
            }
        }
        return 0;
    }

    public static void killProcess(int pid) {
        // A pid of 0 means nothing was found, so no kill is attempted.
        if (pid > 0) {
            Process.killProcess(pid);
        }
    }
}
