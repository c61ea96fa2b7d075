/*
 * Draws a thin white line that grows outward from the horizontal centre and fades, restarting once
 * it passes the view's edges. A Timer on its own thread ticks every 10 ms and posts to a Handler,
 * which moves the shared length and alpha on the UI thread and requests a redraw; onDraw then
 * draws from those fields and resets them when the line overruns. The animation starts when the
 * view is attached while visible, or made visible while attached, and stops on detach or GONE;
 * INVISIBLE leaves the timer running.
 */
package com.sydera.gimeiwallper.model_comment.view_line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 从中间向两边展开并逐渐变淡的闪动线条
 */

public class FlashLineView extends View {
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private Paint paintFlash;
    private int ScreenWidth = 0;
    /**
     * Pixels added to each half of the line per tick; 0 until the first measure pass.
     */
    private int everyLine = 0;
    private int totalLineLength = 0;
    private int alpha = 255;

    public FlashLineView(Context context) {
        this(context, null);
    }

    public FlashLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: a 1080 px width gives 5 px per tick, while any width under 200 px
        // gives 0, so the line never grows and, once faded, never resets.
        everyLine = ScreenWidth / 2 / 100;
    }

    private void initPaint() {
        paintFlash = new Paint();
        paintFlash.setAntiAlias(true);
        paintFlash.setStrokeWidth(3);
        paintFlash.setColor(Color.WHITE);
    }

    /** Starts the line from the centre; a timer already running is stopped first. */
    private void startLine() {
        stopLine();
        totalLineLength = 0;
        alpha = 255;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0x0ddd);
            }
        };
        // Fires immediately and then every 10 ms; the Timer thread must not touch the view, so it
        // only posts a message.
        timer.schedule(timerTask, 0, 10);
    }

    private void stopLine() {
        // Does nothing when no timer exists; otherwise it cancels the timer and task and drops
        // queued ticks so no stale redraws arrive after stopping.
        if (timer != null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (context != null) {
                context = null;
            }
            if (handler != null) {
                handler.removeMessages(0x0ddd);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0ddd:
                    totalLineLength = totalLineLength + everyLine;
                    // Opacity falls by 25 per tick from 255 and stays at 0 until the line restarts.
                    alpha = Math.max(alpha - 25, 0);
                    invalidate();
                    break;
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawFlashLine(canvas);
        canvas.restore();
    }

    private void drawFlashLine(Canvas canvas) {
        // With width 1080 the half-width of 540 is passed at 545 px, after 109 ticks, about 1.09
        // s; alpha has been 0 since the 11th tick, so each cycle is visible for roughly its first
        // 110 ms.
        if (ScreenWidth / 2 - totalLineLength < 0) {
            totalLineLength = 0;
            alpha = 0xff;
        }
        paintFlash.setAlpha(alpha);
        // The end y of 2 against a start y of 0 makes the line slope very slightly downward to the
        // right.
        canvas.drawLine(ScreenWidth / 2 - totalLineLength, 0, ScreenWidth / 2 + totalLineLength, 2, paintFlash);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            startLine();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before super so no further ticks invalidate a view that has left the window.
        stopLine();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case View.VISIBLE:
                // Shown again on screen: the line starts over.
                if (isAttachedToWindow()) {
                    startLine();
                }
                break;
            case View.GONE:
                stopLine();
                break;
        }
    }
}
