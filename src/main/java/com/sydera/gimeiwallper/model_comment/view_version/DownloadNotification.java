/*
 * Each call rebuilds and reposts the progress notification under one fixed id; cancel removes it.
 */
package com.sydera.gimeiwallper.model_comment.view_version;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sydera.gimeiwallper.R;

/**
 * The single ongoing notification that shows the progress of the app update download.
 */
public class DownloadNotification {

    /**
     * One fixed id, so each notify replaces the previous notification instead of stacking a new
     * one.
     */
    private static final int NOTIFY_ID = 0x1001;
    private static final String CHANNEL_ID = "app_update";

    public static void notify(Context context, String text, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call; creating a channel whose id already exists doesn't create a
            // second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }
}
