/**
 * Stand-in for dkplayer's StandardVideoController: holds the thumb (cover) image, shown until the
 * video plays and again once it stops.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.IjkVideoView;

public class StandardVideoController extends BaseVideoController {
    private final ImageView thumb;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the thumb is built, unlike dkplayer's StandardVideoController, which also lays out
     * play, progress and full-screen controls.
     */
    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getThumb() {
        return thumb;
    }

    @Override
    public void setPlayState(int playState) {
        boolean picture = playState == IjkVideoView.STATE_PLAYING || playState == IjkVideoView.STATE_PAUSED;
        thumb.setVisibility(picture ? GONE : VISIBLE);
    }
}
