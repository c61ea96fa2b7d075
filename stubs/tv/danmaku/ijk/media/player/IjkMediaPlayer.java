/**
 * Stand-in for ijkplayer's IjkMediaPlayer (a native video decoder, not rebuilt here). It keeps the
 * data source, looping, volume, surface and playing state and answers as a player would:
 * prepareAsync reports prepared on the main thread, then start/pause/stop/release change the
 * state. Nothing is decoded or drawn, so a looping video never completes.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Surface surface;
    private int audioStreamType;
    private boolean looping;
    private float leftVolume = 1f, rightVolume = 1f;
    private boolean prepared, playing, released;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public void setDataSource(String path) throws IOException {
        if (released) throw new IllegalStateException("released");
        if (TextUtils.isEmpty(path)) throw new IOException("no data source");
        dataSource = path;
    }

    /**
     * The surface is only kept: nothing is ever drawn to it in this stub.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * The listener is stored but never called here, whereas the real player calls it when a
     * non-looping stream plays to its end.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Reports prepared on a later main-loop turn without opening the source.
     */
    public void prepareAsync() {
        if (released || dataSource == null) throw new IllegalStateException("no data source");
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    @Override
    public void start() {
        if (prepared) playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        stop();
        released = true;
        surface = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public String getDataSource() {
        return dataSource;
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
}
