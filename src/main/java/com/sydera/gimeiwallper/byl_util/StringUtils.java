/*
 * String helpers. bytesToHuman turns a byte count into a short label with binary units, and
 * splitString takes the file name without extension from a URL or path.
 */
package com.sydera.gimeiwallper.byl_util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StringUtils {


    private static final long K = 1024L;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * Dividers run from largest to smallest, and the first one not above value wins. For example,
     * 1536 matches K and gives "1.5 KB". The last divider is 1, so any value of at least 1 finds a
     * match; values below 1 return "0 B".
     */
    public static String bytesToHuman(final long value) {
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(value < 1)
            return "0 " + units[units.length-1];
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value, final long divider, final String unit){
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // "#.##" keeps up to two decimals and drops trailing zeros, so 1048576 prints "1 MB".
        return new DecimalFormat("#.##").format(result)+ " " +unit;
    }

    public static String splitString(String videoUrl){
        String videoName = "";
        if (!TextUtils.isEmpty(videoUrl)){
            // The last "/" segment is cut at the first dot, so ".../clip.v2.mp4" gives "clip". A
            // trailing "/" is skipped because split drops trailing empty strings.
            String[] split = videoUrl.split("\\/");
            String[] split1 = split[split.length - 1].split("\\.");
            videoName =  split1[0];
        }
        return videoName;

    }
}
