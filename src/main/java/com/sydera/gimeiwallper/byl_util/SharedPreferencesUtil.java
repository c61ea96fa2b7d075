/*
 * Stores video playback and install state in one SharedPreferences file named by FILE_NAME,
 * reached through a lazily created singleton. Each getter and setter opens the file with the
 * Context passed in, so the singleton holds only key names. Each setter writes one value and
 * commits at once, ignoring commit's boolean result. The video path and sound entries are opened
 * with MODE_MULTI_PROCESS and all the others with MODE_PRIVATE, but every key lives in the same
 * file.
 */
package com.sydera.gimeiwallper.byl_util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private String FILE_NAME = "douyingril";
    private static SharedPreferencesUtil sharedPreferencesUtil;

    private String VIDEO_PATH = "video_path";
    private String VIDEO_SOUND = "video_sound";
    private String INSTALL_APK = "install_apk";
    private String VIDEO_DATA = "video_data";
    private String VIDEO_INDEX = "video_index";
    private String VIDEO_PAGE = "video_page";
    /**
     * Stored under the key "video_url". Both setVideoNetPath and getVideoNetPath use this
     * constant, so changing the string would leave values saved earlier unreachable.
     */
    private String CURR_VIDEO_URL = "video_url";

    private SharedPreferencesUtil() {

    }

    /**
     * The outer null test skips the lock after the first call. The inner test, inside the class
     * lock, stops two racing threads from each creating an instance.
     */
    public static SharedPreferencesUtil instanseShareUtil() {
        if (sharedPreferencesUtil == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (sharedPreferencesUtil == null) {
                    sharedPreferencesUtil = new SharedPreferencesUtil();
                }
            }
        }
        return sharedPreferencesUtil;
    }

    /**
     * 以多进程模式（MODE_MULTI_PROCESS）存取
     * @param context
     * @param downPath
     */
    public  void setVideoPath(Context context, String downPath) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString(VIDEO_PATH,downPath);
        // commit blocks the calling thread until the value is written to disk, unlike apply.
        editor.commit();
    }

    public  String getVideoPath(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
         // Returns an empty string until a path has been stored.
         return  pref.getString(VIDEO_PATH,"");
    }

    public  void setVideoSound(Context poCon, int sound){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(VIDEO_SOUND,sound);
        editor.commit();
    }

    public  int getVideoSound(Context poCon){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
           // Defaults to 0 when no sound value has been saved.
           return pref.getInt(VIDEO_SOUND,0);
    }

    /**
     * 这种存储模式是安全的，只能被自己的应用程序访问，而且可以同时读写
     * @param poCon
     * @param isInstall
     */
    public  void setInstallApk(Context poCon,boolean isInstall){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putBoolean(INSTALL_APK,isInstall);
        editor.commit();
    }

    public  boolean getInstallApk(Context poCon){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns false until setInstallApk has stored a value.
        return pref.getBoolean(INSTALL_APK,false);
    }

    public void setVideoData(Context poCon,String videoData){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString(VIDEO_DATA,videoData);
        editor.commit();
    }

    public String getVideoData(Context poCon){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no video data has been saved.
        return  pref.getString(VIDEO_DATA,"");
    }

    public void setVideoIndex(Context poCon,int index){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt(VIDEO_INDEX,index);
        editor.commit();
    }


    public int getVideoIndex(Context poCon) {
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to 0, while getVideoPage defaults to 1, so a fresh install reads index 0 on
        // page 1.
        return pref.getInt(VIDEO_INDEX, 0);
    }

    public void setVideoPage(Context poCon,int currPage){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt(VIDEO_PAGE,currPage);
        editor.commit();
    }

    public int getVideoPage(Context poCon){
        SharedPreferences pref = poCon.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getInt(VIDEO_PAGE, 1);
    }

    public void setVideoNetPath(Context context, String downPath) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString(CURR_VIDEO_URL,downPath);
        editor.commit();
    }

    public String getVideoNetPath(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no URL has been stored.
        return  pref.getString(CURR_VIDEO_URL,"");
    }

}
