/*
 * Tells a single tap from a quick double tap on the whole view and plays a fading heart at the
 * second tap's position. dispatchTouchEvent turns each short press into a message carrying the
 * release point, sent from a short-lived thread to a Handler that runs on the thread that built
 * the view. The Handler shares cacheTime and isMoreClik across messages: a tap within 500 ms of
 * the previous one shows a heart and reports heartMoreClik, and a delayed check message reports
 * heartOneClik only once 500 ms pass with no double tap flagged. Callbacks go to the single
 * listener set through setHeartClik.
 */
package com.sydera.gimeiwallper.model_comment.view_heart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

/**
 * 区分单击和连击，连击时在点击位置显示爱心动画的View
 */

public class ClikMoreHeartView extends FrameLayout {
    private String TAG = ClikMoreHeartView.class.getSimpleName();
    private Context context;

    public ClikMoreHeartView(Context context) {
        this(context, null);
    }

    public ClikMoreHeartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClikMoreHeartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // A 150 dp square, which is why the image is later offset by 75 dp to centre it on the
        // tap.
        layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 150), ScreenUtils.dip2px(context, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private long cacheTime = 0;//判断点击时间是否快速
    private long downTime = 0;
    private float pointX;
    private float pointY;
    private boolean isMoreClik = false;//是否是多点点击
    /**
     * Built without a Looper, so it uses the constructing thread's looper and all view changes
     * below run on that thread, not on the posting thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0x0bbb:
                        // Each tap queues its own check 500 ms later; these checks decide whether
                        // a single tap is reported.
                        handler.sendEmptyMessageDelayed(0x0ccc, 500);
                        // The first tap ever only records its time; its queued check later reports
                        // it as a single tap if no second tap follows.
                        if (cacheTime == 0) {
                            cacheTime = System.currentTimeMillis();
                            return;
                        }
                        // Example: taps at T and T+300 give a heart at T+300; the check from T
                        // fires at T+500, only 200 ms after cacheTime, and does nothing; the check
                        // from T+300 fires about T+800, sees isMoreClik, clears it, and reports no
                        // single tap.
                        if (System.currentTimeMillis() - cacheTime <= 500) {//限制时间
                            isMoreClik = true;
                            pointX = msg.getData().getFloat("pointX");
                            pointY = msg.getData().getFloat("pointY");
                            LogUtils.e(TAG, "pointX -->" + pointX);
                            LogUtils.e(TAG, "pointY -->" + pointY);
                            cacheTime = System.currentTimeMillis();
                            ImageView imageView = new ImageView(context);
                            imageView.setBackgroundResource(R.mipmap.icon_comment_heart);
                            imageView.setX(pointX - ScreenUtils.dip2px(context, 75));
                            imageView.setY(pointY - ScreenUtils.dip2px(context, 75));
                            // Only one heart is shown at a time; a new double tap removes the
                            // previous one mid-animation.
                            if (getChildCount() > 0)
                                removeAllViews();
                            addView(imageView, layoutParams);
                            heartAnimation(imageView, pointX - ScreenUtils.dip2px(context, 50), pointY - ScreenUtils.dip2px(context, 50));
                            if (heartClik != null)
                                heartClik.heartMoreClik();
                        } else {
                            cacheTime = System.currentTimeMillis();
                        }
                        break;
                    case 0x0ccc:
                        if (System.currentTimeMillis() - cacheTime >= 500) {
                            LogUtils.e(TAG, "onClik");
                            if (isMoreClik) {
                                isMoreClik = false;
                                LogUtils.e(TAG, "onClik -->" + isMoreClik);
                            } else {
                                if (heartClik != null)
                                    heartClik.heartOneClik();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any failure while handling still queues a check so a pending tap can be
                // resolved.
                handler.sendEmptyMessageDelayed(0x0ccc, 500);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Returning true without calling super consumes every event, so child views and
        // onTouchEvent never receive touches.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // Presses held longer than 1000 ms are not treated as taps; movement is not
                // checked, so a short drag still counts.
                if (System.currentTimeMillis() - downTime <= 1000) {
                    // Read now: the event is recycled once dispatch returns.
                    final float upX = ev.getX();
                    final float upY = ev.getY();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putFloat("pointX", upX);
                            bundle.putFloat("pointY", upY);
                            message.setData(bundle);
                            message.what = 0x0bbb;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
                break;
        }
        return true;
    }

    /**
     * Created once in the constructor and reused for every heart image added.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private void heartAnimation(final View view, float x, float y) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator X = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1);
        ObjectAnimator Y = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        // The translation animators set translationX/Y directly, so once running they replace the
        // offset applied by setX/setY; the heart drifts 50 dp up and left while scaling from half
        // to full size and fading out over 500 ms.
        ObjectAnimator moveToX = ObjectAnimator.ofFloat(view, "translationX", x, x - ScreenUtils.dip2px(context, 50));
        ObjectAnimator moveToY = ObjectAnimator.ofFloat(view, "translationY", y, y - ScreenUtils.dip2px(context, 50));
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(X).with(Y).with(alpha).with(moveToX).with(moveToY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each finished heart removes itself, so the view is empty again after the
                // animation.
                removeView(view);
            }
        });
        animatorSet.start();
    }

    public interface HeartClik {
        void heartMoreClik();

        void heartOneClik();
    }

    private HeartClik heartClik;

    public void setHeartClik(HeartClik heartClik) {
        this.heartClik = heartClik;
    }

}
