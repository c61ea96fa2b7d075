/**
 * Stand-in for dkplayer's VideoViewManager: keeps the one current player (an IjkVideoView added
 * with addToVideoViewManager that was started last) so it can be stopped or released from anywhere.
 */
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static VideoViewManager instance;
    private IjkVideoView currentVideoPlayer;

    public static synchronized VideoViewManager instance() {
        if (instance == null) instance = new VideoViewManager();
        return instance;
    }

    public void setCurrentVideoPlayer(IjkVideoView player) {
        currentVideoPlayer = player;
    }

    public IjkVideoView getCurrentVideoPlayer() {
        return currentVideoPlayer;
    }

    public void releaseVideoPlayer() {
        IjkVideoView player = currentVideoPlayer;
        currentVideoPlayer = null;
        if (player != null) player.release();
    }

    public void stopPlayback() {
        if (currentVideoPlayer != null) currentVideoPlayer.stopPlayback();
    }

    /** The stand-in player has no full-screen mode to leave, so it never takes the back press. */
    public boolean onBackPressed() {
        return false;
    }
}
