/*
 * Draws a thin white horizontal line that grows outward from the view's horizontal center while
 * fading out, then starts over. A java.util.Timer fires every 10 ms on a background thread and
 * only posts REFRESH_VIEW to the handler. The handler advances the length and alpha and calls
 * invalidate. onDraw then draws the line, resetting both once the line passes the view's edges.
 * Attach, detach and setVisibility start or stop the timer, and startLine cancels any earlier
 * timer first.
 */
package com.dueeeke.videocontroller;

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

public class FlashLineView extends View {

    private static final int REFRESH_VIEW = 0x0ddd;
    private Context context;
    private Paint paintFlash;
    private int ScreenWidth = 0;
    /**
     * Pixels added to each half of the line per tick, set in onMeasure; it is 0 until the first
     * measure, so the line stays a point.
     */
    private int everyLine = 0;
    private int totalLineLength = 0;
    private Timer timer;
    private TimerTask timerTask;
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
        startLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ScreenWidth = MeasureSpec.getSize(widthMeasureSpec);//屏幕的宽度
        // Integer division: a width of 1080 gives 540 / 100 = 5 px per tick, so the half-length
        // passes 540 after 109 ticks, about 1.1 s. Widths under 200 give 0, and the line then
        // never grows or resets.
        everyLine = ScreenWidth / 2 / 100;//每次画的长度，即动画移动速度
    }

    private void initPaint() {
        paintFlash = new Paint();
        paintFlash.setAntiAlias(true);
        paintFlash.setStrokeWidth(3);
        paintFlash.setColor(Color.WHITE);
    }

    private void startLine() {
        stopLine();
        totalLineLength = 0;
        alpha = 255;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Only posts a message, so length, alpha and invalidate are touched on the
                // handler's thread, not on the timer thread.
                handler.sendEmptyMessage(REFRESH_VIEW);
            }
        };
        timer.schedule(timerTask, 0, 10);
    }

    private void stopLine() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (handler != null) {
                handler.removeMessages(REFRESH_VIEW);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor calls startLine.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_VIEW) {
                totalLineLength = totalLineLength + everyLine;
                // Alpha is reset only in drawFlashLine, together with the length; it stops at 0
                // (fully faded) until then.
                alpha = Math.max(alpha - 25, 0);
                // From 255 the alpha is 5 after 10 ticks and 0 after 11, about 110 ms, so most of
                // a 109-tick cycle draws a fully transparent line.
                invalidate();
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
        // The reset happens here, during drawing, so this same frame is drawn with length 0 and
        // alpha 255.
        if (ScreenWidth / 2 - totalLineLength < 0) {
            totalLineLength = 0;
            alpha = 255;
        }
        paintFlash.setAlpha(alpha);
        canvas.drawLine(ScreenWidth / 2 - totalLineLength, 0, ScreenWidth / 2 + totalLineLength, 2, paintFlash);
    }

    /** A view attached again (not GONE) animates again; detaching from the window stops the timer. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null && getVisibility() != View.GONE) startLine();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLine();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE matches no case, so the timer keeps running while hidden. VISIBLE restarts
        // from length 0 even if the line is already running.
        switch (visibility) {
            case View.VISIBLE:
                startLine();
                break;
            case View.GONE:
                stopLine();
                break;
        }
    }

}
