/*
 * Controls the music stream volume through the system AudioManager, kept in one process-wide
 * instance built on the first getInstance call. Callers read the current music volume, map the
 * ringer mode to a small integer, or turn the music stream on or off. CloseVolume stores the level
 * in volumeNum before muting, and OpenVolume overwrites that field with the current level on entry
 * before acting.
 */
package com.sydera.gimeiwallper.model_comment.utils_volume;

import android.content.Context;
import android.media.AudioManager;

/**
 * 声音管理
 * 1、可控制音量打开和关闭，打开时若当前音量为0则设为最大音量的十分之一；关闭时记录一次当前音量数后静音
 * 2、获取音量的模式
 * 3、获取音量大小
 *
 */
public class VolumeManager {
    public static VolumeManager manager;
    protected AudioManager mAudioManager;
    private Context context;

    /**
     * Private so instances come only from getInstance; the AudioManager looked up here serves
     * every method except getVolumeModel, which fetches its own.
     */
    private VolumeManager(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    //初始化单例
    public static VolumeManager getInstance(Context context) {
        // Double-checked creation: the outer test skips the lock once built, and the inner test
        // stops two threads that both saw null from each creating an instance; contexts passed on
        // later calls are ignored.
        if (manager == null) {
            synchronized (VolumeManager.class) {
                if (manager == null) {
                    manager = new VolumeManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * return 获取音量大小
     */
    public int getVolumeCount() {
        int count = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return count;
    }

    /**
     * return 获取音量的模式
     */
    public int getVolumeModel() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentRingtone = audioManager.getRingerMode();
        // Maps ringer mode to normal 2, vibrate 1, silent 0; any other value falls through to -1.
        switch (currentRingtone) {
            case AudioManager.RINGER_MODE_NORMAL:
                return 2;
            //震动模式
            case AudioManager.RINGER_MODE_VIBRATE:
                return 1;
            //为静音模式，不发出任何声音
            case AudioManager.RINGER_MODE_SILENT:
                return 0;
        }
        return -1;
    }

    private int volumeNum;

    /**
     * 打开音量
     */
    public void OpenVolume() {
        volumeNum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeNum == 0) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The int cast truncates: a maximum of 15 gives 1, and any maximum below 10 gives 0,
            // leaving the stream muted. Flags 0 shows no volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.1), 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeNum, 0);
        }
    }

    /**
     * 关闭音量
     */
    public void CloseVolume() {
        volumeNum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
}
