/*
 * Builds a one-shot "shake" animation on a view from keyframed scale and rotation values.
 */
package com.sydera.gimeiwallper.byl_util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimUtil {

    /**
     * Shakes the view once: it shrinks to scaleSmall, swells to scaleLarge while rocking by
     * shakeDegrees either way, then settles back.
     */
    public static void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {
        // A null view is ignored rather than animated.
        if (view == null) {
            return;
        }
        // X and Y use identical keyframes, so the view scales evenly. With duration 1000ms, it is
        // smallest at 250ms, largest from 500 to 750ms, and back to size at 1000ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f));
        // The rotation swings -d, +d, -d at the quarter points before returning to 0. For example,
        // 10 degrees rocks the view through a 20 degree arc.
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.25f, -shakeDegrees),
                Keyframe.ofFloat(0.5f, shakeDegrees), Keyframe.ofFloat(0.75f, -shakeDegrees), Keyframe.ofFloat(1f, 0f));
        // One animator drives all three properties, so they share a single timeline and duration.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotation);
        animator.setDuration(duration);
        animator.start();
    }
}
