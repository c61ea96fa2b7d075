/*
 * Combines a 45 dp cover image, pinned to the top-right corner and spun by an endless
 * ObjectAnimator, with a MusicPlayer overlay that is added only while playing. startPlay,
 * pausePlay and stopPlay keep the animator and the player in step: pausing freezes both, stopping
 * removes the player and ends the rotation, and the next start builds a new player.
 */
package com.sydera.gimeiwallper.model_comment.view_music_player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

public class PlayerGroup extends RelativeLayout{

    private Context context;
    private MusicPlayer player;
    private ImageView imageView;
    private ObjectAnimator animator;

    public PlayerGroup(Context context) {
        this(context, null);
    }

    public PlayerGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        player = new MusicPlayer(context);

        imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default));
        LayoutParams params = new LayoutParams(ScreenUtils.dip2px(context, 45), ScreenUtils.dip2px(context, 45));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, ScreenUtils.dip2px(context, 10), ScreenUtils.dip2px(context, 10), 0);
        addView(imageView, params);

        // One full turn every 5000 ms at constant speed, restarting from 0 without end.
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
    }

    public void setIcon(Bitmap bitmap) {
        imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 100));
    }

    /**
     * A paused animator means resume, and an idle one means a fresh start. If it is already
     * running, nothing happens. setPlaying(true) is what lets the player's ticks advance.
     */
    public void startPlay() {
        if (animator.isPaused()) {
            animator.resume();
            player.setPlaying(true);
        } else if (!animator.isRunning()) {
            animator.start();
            // A player removed by stopPlay, or the unattached one made in init, has no parent, so
            // a fresh instance is made and its note state starts clean.
            if (player.getParent() == null) {
                player = new MusicPlayer(context);
            }
            player.startPlayer();
            addView(player);
            player.setPlaying(true);
        }
    }

    public void stopPlay() {
        player.stopPlayer();
        this.removeView(player);
        // end() leaves the animator neither paused nor running, which sends the next startPlay
        // down the fresh-start branch.
        animator.end();
    }

    private void startRotate() {

    }

    private void stopRotate() {
        animator.pause();
    }

    public void pausePlay() {
        // The player's timer keeps running and only its ticks are ignored, so resuming through
        // startPlay continues from the same frame.
        player.setPlaying(false);
        stopRotate();
    }

}
