package com.sydera.gimeiwallper.byl_util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage. SDPATH is the folder the downloaders write to
 * (HttpDownLoadVideoMannager.ROOT_DIR) and ends with a separator, so a file name is appended directly.
 */
public class FileUtils {

    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/GiMei/";

    //SDPATH 下是否有该文件
    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    //绝对路径的文件是否存在
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
