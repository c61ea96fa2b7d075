/*
 * Measures and empties the app's cache folders. The external cache is counted or cleared only when
 * external storage is mounted.
 */
package com.sydera.gimeiwallper.byl_util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and cleanup of the app's caches (internal cache dir, and the external one when storage
 * is mounted).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache directory can be null, and getFolderSize treats a null file as size
        // 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Recursive. A file gives its length, and a directory gives the sum of everything below it.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the directory cannot be read, and that counts as empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    //删除目录里的内容（保留目录本身）
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        // Children are emptied before they are deleted, because File.delete removes only empty
        // directories.
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    //格式化大小：B、KB、MB、GB
    private static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 up to GB at most. For example, 1536000 bytes goes 1500 KB, then 1.4648
        // MB, which formats as "1.46MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the exact byte count is shown with no decimals, for example "512B".
        if (unit == 0) {
            return size + units[0];
        }
        // The value is rounded half-up to two decimal places.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
