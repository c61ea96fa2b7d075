/*
 * Copies a file bundled in the app's assets out to a folder on disk.
 */
package com.sydera.gimeiwallper.byl_util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {

    /**
     * Copies an asset (the bundled plugin APK) to destDir + assetName.
     *
     * @return true when the whole file was written
     */
    public static boolean copyApkFromAssets(Context context, String assetName, String destDir) {
        File dir = new File(destDir);
        // The target folder is created with any missing parents, and the copy fails early if it
        // cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // A file with the same name in destDir is overwritten.
            out = new FileOutputStream(new File(dir, assetName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Both streams are closed on every path. A failure while closing is only printed
                // and does not change the returned result.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
