/**
 * Stand-in for dkplayer's IjkVideoView (a video renderer, not rebuilt here): a black FrameLayout
 * that keeps the url, looping, volume, screen scale and play state, drives a stand-in
 * IjkMediaPlayer through preparing, prepared, playing and paused as a player would, and tells its
 * controller each state. A view added to VideoViewManager becomes its current player on start,
 * releasing the one before it.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private String url;
    private boolean looping;
    private float leftVolume = 1f, rightVolume = 1f;
    private int screenScale;
    private boolean playOnMobileNetwork;
    private boolean addToVideoViewManager;
    private int currentPlayState = STATE_IDLE;
    private boolean prepared;
    private IjkMediaPlayer mediaPlayer;
    private BaseVideoController videoController;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    /**
     * The scale is only kept and read back; dkplayer applies it to the rendered picture, but this
     * stub draws none.
     */
    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
    }

    /**
     * Stored but never read, so start plays on any network, whereas dkplayer checks this flag and
     * holds back playback on mobile data.
     */
    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        this.playOnMobileNetwork = playOnMobileNetwork;
    }

    public void addToVideoViewManager() {
        addToVideoViewManager = true;
    }

    public void setVideoController(BaseVideoController controller) {
        if (videoController != null) removeView(videoController);
        videoController = controller;
        if (controller == null) return;
        if (controller.getParent() instanceof ViewGroup) ((ViewGroup) controller.getParent()).removeView(controller);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setMediaPlayer(this);
        controller.setPlayState(currentPlayState);
    }

    /** Prepares the url and plays once prepared; after pause it plays on. */
    public void start() {
        if (currentPlayState == STATE_PAUSED) {
            resume();
            return;
        }
        if (currentPlayState != STATE_IDLE && currentPlayState != STATE_ERROR) return;
        if (addToVideoViewManager && VideoViewManager.instance().getCurrentVideoPlayer() != this) {
            VideoViewManager.instance().releaseVideoPlayer();
            VideoViewManager.instance().setCurrentVideoPlayer(this);
        }
        releasePlayer();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setVolume(leftVolume, rightVolume);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                if (currentPlayState != STATE_PREPARING) return;
                setPlayState(STATE_PREPARED);
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            releasePlayer();
            setPlayState(STATE_ERROR);
            return;
        }
        setPlayState(STATE_PREPARING);
        mediaPlayer.prepareAsync();
    }

    /** Pauses playing, or keeps a video still preparing from playing once prepared. */
    public void pause() {
        if (currentPlayState != STATE_PLAYING && currentPlayState != STATE_PREPARING) return;
        mediaPlayer.pause();
        setPlayState(STATE_PAUSED);
    }

    public void resume() {
        if (currentPlayState != STATE_PAUSED) return;
        if (!prepared) {
            setPlayState(STATE_PREPARING);
            return;
        }
        mediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    public void stopPlayback() {
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    /** Stops and, if it is VideoViewManager's current player, leaves the manager. */
    public void release() {
        stopPlayback();
        if (VideoViewManager.instance().getCurrentVideoPlayer() == this) {
            VideoViewManager.instance().setCurrentVideoPlayer(null);
        }
    }

    public boolean isPlaying() {
        return currentPlayState == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLooping() {
        return looping;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }

    public int getScreenScale() {
        return screenScale;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void setPlayState(int playState) {
        currentPlayState = playState;
        if (videoController != null) videoController.setPlayState(playState);
    }
}
