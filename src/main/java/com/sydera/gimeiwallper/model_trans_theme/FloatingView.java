package com.sydera.gimeiwallper.model_trans_theme;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_call.MyWindowManager;

/**
 * The transparent theme: a full-screen, see-through video laid over everything. The overlay
 * window takes neither touches nor focus, so the apps under it work as usual.
 */
public class FloatingView extends FrameLayout {

    private IjkVideoView ijkVideoView;
    private WindowManager.LayoutParams layoutParams;
    private MyWindowManager myWindowManager;

    public FloatingView(Context context) {
        super(context);
        ijkVideoView = new IjkVideoView(context);
        addView(ijkVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myWindowManager = MyWindowManager.get(context);
    }

    /**
     * Adds this view to the window manager as a full-screen overlay. Needs the overlay
     * permission; without it MyWindowManager logs the failure and nothing shows.
     */
    public void setViewLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // Apps may only use TYPE_APPLICATION_OVERLAY from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = getAlpha();
        myWindowManager.addView(this, layoutParams);
    }

    /**
     * Opacity of the overlay, held to 0.1–0.8 as in TransThemeActivity's preview. The window's
     * own alpha is set too: Android 12+ only lets touches pass through an overlay at 0.8 or less.
     */
    @Override
    public void setAlpha(float alpha) {
        alpha = Math.max(0.1f, Math.min(0.8f, alpha));
        super.setAlpha(alpha);
        if (layoutParams != null) {
            layoutParams.alpha = alpha;
            myWindowManager.updateWindow(this, layoutParams);
        }
    }

    /**
     * Plays the video at path in a loop, stretched to the screen, with the sound chosen for it
     * ("video_sound" 1 is on).
     */
    public void startVideos(String path) {
        ijkVideoView.setUrl(path);
        ijkVideoView.setLooping(true);
        ijkVideoView.setScreenScale(3);
        ijkVideoView.start();
        if (SharedPreferencesUtils.getIntDate("video_sound") == 1) {
            ijkVideoView.setVolume(1, 1);
        } else {
            ijkVideoView.setVolume(0, 0);
        }
    }

    /**
     * Releases the player and removes the overlay. Safe to call more than once.
     */
    public void clearView() {
        ijkVideoView.release();
        myWindowManager.removeView(this);
    }
}
