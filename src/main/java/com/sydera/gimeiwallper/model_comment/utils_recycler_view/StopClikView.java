package com.sydera.gimeiwallper.model_comment.utils_recycler_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent cover shown over the list while it loads: it takes every touch so nothing under it
 * can be clicked or scrolled.
 */
public class StopClikView extends View {

    public StopClikView(Context context) {
        super(context);
    }

    public StopClikView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
