/*
 * Plays a looping video as the live wallpaper, reading the video path from shared preferences each
 * time a surface is created. The service fields fileName, savePower and isSound are shared by the
 * engine and two broadcast receivers: the service-level receiver stores a new path, while the
 * engine's receiver switches sound and power saving on the running player. The player exists only
 * from onSurfaceCreated to onSurfaceDestroyed, and the visibility and broadcast callbacks skip it
 * while it is null. A quick double tap on the wallpaper opens the preview activity for the current
 * file.
 */
package com.sydera.gimeiwallper.byl_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sydera.gimeiwallper.WallPaperPrewActivity;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveWallpaperService extends WallpaperService {
    private IntentFilter intentFilter;
    private InfoChangReceiver infoChangReceiver;
    /**
     * Path of the current video; set by InfoChangReceiver and by startPlay, and passed to the
     * preview activity on a double tap.
     */
    private String fileName;
    /**
     * When true the player is left paused while visible; seeded from preferences and changed by
     * the engine's save_power broadcast.
     */
    private boolean savePower;
    /**
     * Only 1 turns sound on; any other value, including 0 from a missing preference, mutes the
     * player.
     */
    private int isSound;
    private VideoEngine videoEngine;

    @Override
    public Engine onCreateEngine() {
        videoEngine = new VideoEngine();
        return videoEngine;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    {
        // Instance initializer: runs at construction, before onCreate, so the first engine already
        // sees the saved settings.
        savePower = SharedPreferencesUtils.getBooleanDate("video_power_saving");
        isSound = SharedPreferencesUtils.getIntDate("desktop_video_sound");
    }

    @Override
    public void onCreate() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.gimeiwallper.VIDEO_PATH");
        infoChangReceiver = new InfoChangReceiver();
        // Only senders holding the app's WALLPAPER permission can deliver a new path; the receiver
        // is removed in onDestroy.
        registerReceiver(infoChangReceiver, intentFilter, "com.sydera.gimeiwallper.permission.WALLPAPER", null);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (infoChangReceiver != null) {
            unregisterReceiver(infoChangReceiver);
        }
        super.onDestroy();
    }


    class VideoEngine extends WallpaperService.Engine implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
        private IjkMediaPlayer mMediaPlayer;
        private float moveX;//移动的X轴
        /**
         * count, firstClick and secondClick track taps for double-tap detection in onTouchEvent;
         * totalTime is that window in milliseconds.
         */
        private int count = 0;
        private long firstClick = 0;
        private long secondClick = 0;
        private final int totalTime = 1000;
        private AtomicInteger atomicInteger = new AtomicInteger(0);
        private Runnable runnable = null;
        private BroadcastReceiver broadcastReceiver;

        VideoEngine() {
            super();
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            String video_path = SharedPreferencesUtils.getStringDate("video_path");
            LogUtils.i("video_path1", "--" + video_path);
            // This receiver uses its own action and reads a string extra named action to pick
            // which setting changed; it is unregistered in the engine's onDestroy.
            IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getStringExtra("action");
                        if (action.equals("video_sound")) {
                            // Stored in the shared service field so later visibility changes and
                            // new players apply it too.
                            isSound = intent.getIntExtra("is_sound", 0);
                            if (mMediaPlayer != null) {
                                if (isSound == 1) {
                                    mMediaPlayer.setVolume(1, 1);
                                } else {
                                    mMediaPlayer.setVolume(0, 0);
                                }
                            }
                        } else if (action.equals("save_power")) {
                            savePower = intent.getBooleanExtra("video_power_save", false);
                            if (mMediaPlayer != null) {
                                // Power saving pauses at once; turning it off resumes playback
                                // even if the wallpaper is hidden at that moment.
                                if (savePower == true) {
                                    mMediaPlayer.pause();
                                } else {
                                    mMediaPlayer.start();
                                }
                            }
                        }
                    }
            };
            registerReceiver(broadcastReceiver, intentFilter, "com.sydera.gimeiwallper.permission.WALLPAPER", null);
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(broadcastReceiver);
            super.onDestroy();
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // No player exists before the first surface or after onSurfaceDestroyed, so there is
            // nothing to start or pause.
            if (mMediaPlayer == null)
                return;
            // 桌面可见且未开启省电时才播放视频
            if (visible) {

                // Volume is re-applied on every show so a sound change made while hidden takes
                // effect.
                if (isSound == 1) {
                    mMediaPlayer.setVolume(1, 1);
                } else{
                    mMediaPlayer.setVolume(0, 0);
                }

                if (savePower == false) {
                    mMediaPlayer.start();
                }
            } else {
                mMediaPlayer.pause();
            }
        }

        private void startPlay() {
            try {
                // Read from preferences rather than the field, so a path saved by
                // InfoChangReceiver is picked up when the next surface is created.
                fileName = SharedPreferencesUtils.getStringDate("video_path");

                if (mMediaPlayer != null) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(fileName);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    // prepareAsync returns at once; playback actually begins in onPrepared when
                    // the player is ready.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setLooping(true);
                    if (isSound == 1) {
                        mMediaPlayer.setVolume(1, 1);
                    } else {
                        mMediaPlayer.setVolume(0, 0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            LogUtils.i("onSurfaceCreated", "---onSurfaceCreated");
            // A new player is made for each surface and draws onto it; startPlay then loads the
            // stored path.
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setSurface(holder.getSurface());
            startPlay();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            LogUtils.i("onSurfaceChanged", "---onSurfaceChanged");
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            LogUtils.i("onSurfaceDestroyed", "---onSurfaceDestroyed");
            if (isSound == 1) {
                mMediaPlayer.setVolume(1, 1);
            } else {
                mMediaPlayer.setVolume(0, 0);
            }
            super.onSurfaceDestroyed(holder);
            if (mMediaPlayer != null) {
                // Stopping and releasing frees the player; setting it to null makes the
                // visibility, broadcast and delayed power-save checks skip it.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A tap counts only if the finger moved less than 10 pixels horizontally between down
            // and up.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                moveX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(moveX - event.getX()) < 10) {
                count++;
                if (count == 1)
                    firstClick = System.currentTimeMillis();
                else
                    secondClick = System.currentTimeMillis();
                // Example: a first tap at t sets firstClick=t with secondClick 0, so the
                // difference is negative but nothing fires because secondClick is 0; a second tap
                // at t+400 gives 400 < 1000 and opens the preview. A second tap at t+1500 fails
                // the test instead, so it becomes the new first tap with count 1.
                if (secondClick - firstClick < totalTime) {
                    if (firstClick > 0 && secondClick > 0) {
                        LogUtils.i("firstClick", "---" + firstClick);
                        LogUtils.i("secondClick", "---" + secondClick);
                        Intent intent = new Intent();
                        intent.putExtra("fileName", fileName);
                        // NEW_TASK is needed to start an activity from a service context;
                        // EXCLUDE_FROM_RECENTS keeps the preview out of the recent-apps list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.setClass(getApplication(), WallPaperPrewActivity.class);
                        startActivity(intent);
                        // Reset so the next tap starts a fresh pair.
                        count = 0;
                        firstClick = 0;
                        secondClick = 0;
                    }
                } else {
                    firstClick = secondClick;
                    count = 1;
                }

            }

        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            mMediaPlayer.start();
            // Reads the stored preference, not savePower. With it on, the video plays for about
            // 500 ms and then the runnable toggles playback, pausing a playing video; it does
            // nothing if the player was released or the wallpaper is hidden.
            if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer == null || !isVisible()) return;
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        } else {
                            mMediaPlayer.start();
                        }
                    }
                },500);
            }
        }

    }

    class InfoChangReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves the path to the field and preferences only; the running player is untouched
            // and the new file is loaded when the next surface is created.
            fileName = intent.getStringExtra("video_path");
            LogUtils.i("video_path2", "--" + fileName);
            SharedPreferencesUtils.setStringDate("video_path", fileName);

        }
    }

}
