/*
 * Checks the permissions the app needs and opens the settings pages that grant them. Every
 * settings jump goes through startSettings, so callers may pass any Context.
 */
package com.sydera.gimeiwallper.model_comment.utils_permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and the settings screens where the user grants the rest
 * (notification access, drawing over other apps).
 */
public class PermissionUtils {

    //返回尚未授予的权限
    public static List<String> findDeniedPermissions(Context context, String... permissions) {
        // Keeps the order given; the list is empty when everything is granted or nothing was asked
        // for.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Gives the same result as findDeniedPermissions, taking an array.
     */
    public static List<String> checkPermissions(Context context, String[] permissions) {
        return findDeniedPermissions(context, permissions);
    }

    /**
     * An empty results array yields true.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //该包是否有通知使用权
    public static boolean notificationListenerEnable(Context context, String packageName) {
        // Reads the system's list of enabled listeners, so it reflects what the user has switched
        // on in the notification-access page.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(packageName);
    }

    public static void toNotificationAccessSetting(Context context) {
        startSettings(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    //该包的"显示在其他应用上层"设置页
    public static void toTopShowPermission(Context context, String packageName) {
        // This settings action exists from Android 6.0; the package: URI opens the page for that
        // one app.
        startSettings(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)));
    }

    //悬浮窗权限：6.0 起看系统设置，之前看 AppOps（部分厂商系统在这里关闭）
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From 6.0 the overlay grant lives in this system setting.
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by reflection because this checkOp overload isn't part of the public SDK.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // 24 = AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            Object mode = checkOp.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; ignored, errored or default modes give false.
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            // Any reflection failure reports the permission as granted.
            return true;
        }
    }

    //本应用的权限管理（应用详情）页
    public static void jumpPermissionPage(Context context) {
        startSettings(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    private static void startSettings(Context context, Intent intent) {
        // NEW_TASK lets an application or service context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
