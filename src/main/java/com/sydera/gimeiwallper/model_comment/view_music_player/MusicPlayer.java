/*
 * Animates two music-note bitmaps that drift up and to the left from a point initSize pixels in
 * from the top-left corner, each one fading in, rotating and fading out before it loops.
 * changePath resets the notes and starts a Timer whose ticks reach handlerIcon as messages. While
 * isPlaying is true, the handler advances both notes and calls invalidate, and onDraw paints them
 * from the shared cache, rotate, xChange and alpha fields. Callers run startPlayer, then
 * setPlaying(true), and finish with stopPlayer.
 */
package com.sydera.gimeiwallper.model_comment.view_music_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer extends View{

    private Paint paintOne, paintTwo;
    private Paint paintIcon;
    /**
     * Distance each note has travelled along its path, in pixels from 0 up to initSize; it sets
     * both the note's position and which alpha phase applies.
     */
    private float cacheOne = 0, cacheTwo = 0;
    private float rotateOne = 0, rotateTwo = 0;
    private int alphaOne = 0, alphaTwo = 0;
    private float xChangeOne, xChangeTwo;
    private Bitmap bitmapOne, bitmapTwo;
    private Bitmap bitmapIcon, bitmapCache;
    private Timer timer;
    private TimerTask timerTask;
    private Bitmap bitmapOldOne, bitmapOldTwo;
    /**
     * Latches to true the first time note one has travelled 37 dp, so the second note trails the
     * first; changePath never clears it.
     */
    private boolean isFirst = false;
    private Context context;
    /**
     * Replaced in init by 60 dp in pixels; it is both the path length and the x and y of each
     * note's starting point.
     */
    private int initSize = 120;
    private boolean isPlaying = false;

    public MusicPlayer(Context context) {
        this(context, null);
    }

    public MusicPlayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerIcon = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // State changes only while isPlaying is true. Otherwise the timer keeps firing but each
            // tick is dropped, so the notes freeze where they are.
            if (msg.what == 0x0fff) {
                if (isPlaying) {
                    changeBitmapOne();
                    changeBitmapTwo();
                    invalidate();
                }
            }
        }
    };

    private void init() {
        initSize = ScreenUtils.dip2px(context, 60);

        paintOne = new Paint();
        paintOne.setAntiAlias(true);
        paintOne.setStyle(Paint.Style.STROKE);
        paintOne.setStrokeWidth(10);
        paintOne.setColor(Color.parseColor("#ff0000"));

        paintTwo = new Paint();
        paintTwo.setAntiAlias(true);
        paintTwo.setStyle(Paint.Style.STROKE);
        paintTwo.setStrokeWidth(10);
        paintTwo.setColor(Color.parseColor("#ff0000"));
        // Starts fully transparent, so the second note stays hidden until changeBitmapTwo begins
        // fading it in.
        paintTwo.setAlpha(0);

        paintIcon = new Paint();
        paintIcon.setAntiAlias(true);

        bitmapOldOne = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_yinfu1);
        bitmapOldTwo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_yinfu2);
    }

    private void changePath() {

        cacheOne = 0;
        cacheTwo = 0;
        rotateOne = 0;
        rotateTwo = 0;
        alphaOne = 0;
        alphaTwo = 0;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick sends its message from a short-lived thread, but the message is
                // handled on the thread whose looper handlerIcon was created on, so the fields and
                // invalidate are touched there and not on the timer thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handlerIcon.sendEmptyMessage(0x0fff);
                    }
                }).start();
            }
        };
        // No initial delay, then a tick every 20 ms, about 50 per second.
        timer.schedule(timerTask, 0, 20);
    }

    public void startPlayer() {
        // Movement stays off until setPlaying(true), so the notes sit at their reset positions
        // until the caller enables them.
        isPlaying = false;
        changePath();
    }

    public void stopPlayer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (handlerIcon != null) {
            // Without this, ticks already queued on the handler would still move the notes after
            // stopping.
            handlerIcon.removeMessages(0x0fff);
        }
    }

    public void setPlaying(boolean state) {
        this.isPlaying = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawNoteOne(canvas);
        drawNoteTwo(canvas);
        canvas.restore();
    }

    private void drawNoteOne(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.7f, 0.7f);
        matrix.postRotate(rotateOne);
        // The position follows x = initSize - cache + xChange and y = initSize - cache²/initSize.
        // With initSize 120, cache 0 gives (120, 120), cache 60 gives (60 + xChange, 90) and cache
        // 120 gives (xChange, 0), so the note climbs faster as it moves left.
        matrix.postTranslate(initSize - cacheOne + xChangeOne, initSize - cacheOne * cacheOne / initSize);
        bitmapOne = Bitmap.createBitmap(bitmapOldOne, 0, 0, bitmapOldOne.getWidth(), bitmapOldOne.getHeight(), matrix, true);
        canvas.drawBitmap(bitmapOne, initSize - cacheOne + xChangeOne, initSize - cacheOne * cacheOne / initSize, paintOne);
    }

    private void drawNoteTwo(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.7f, 0.7f);
        matrix.postRotate(rotateTwo);
        matrix.postTranslate(initSize - cacheTwo + xChangeTwo, initSize - cacheTwo * cacheTwo / initSize);
        bitmapTwo = Bitmap.createBitmap(bitmapOldTwo, 0, 0, bitmapOldTwo.getWidth(), bitmapOldTwo.getHeight(), matrix, true);
        canvas.drawBitmap(bitmapTwo, initSize - cacheTwo + xChangeTwo, initSize - cacheTwo * cacheTwo / initSize, paintTwo);
    }

    private void drawIcon(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        matrix.postRotate(rotateTwo);
        bitmapCache = Bitmap.createBitmap(bitmapIcon, 0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight(), matrix, true);
        canvas.drawBitmap(bitmapCache, 0, 0, null);
    }

    private void changeBitmapOne() {
        // The wrap check runs before the step, so a note that reaches initSize is drawn once at
        // the end point and restarts on the next tick; alpha is not reset here and carries over
        // from the fade-out.
        if (cacheOne >= initSize) {
            cacheOne = 0;
            xChangeOne = 0;
        }

        rotateOne += 1;
        cacheOne += ScreenUtils.dip2px(context, 1);
        xChangeOne += ScreenUtils.dip2px(context, 0.1f);
        // The alpha bands come from integer division of initSize. With initSize 120, the note
        // gains 17 per tick while cache is at most 24 and loses 17 per tick once cache is above
        // 96, clamped to 0..255, so 15 steps cover the full range; in between, the value is held.
        if (cacheOne <= initSize / 5) {
            alphaOne = alphaOne + 17;
            if (alphaOne >= 255) {
                alphaOne = 255;
            }
        }
        if (cacheOne > initSize / 5 * 4) {
            alphaOne = alphaOne - 17;
            if (alphaOne <= 0) {
                alphaOne = 0;
            }
        }
        paintOne.setAlpha(alphaOne);
    }

    private void changeBitmapTwo() {
        if (!isFirst) {
            // Until then note two does not move, rotate or change alpha, so it stays invisible.
            if (cacheOne < ScreenUtils.dip2px(context, 37)) {
                return;
            } else {
                isFirst = true;
            }
        }
        if (cacheTwo >= initSize) {
            cacheTwo = 0;
            xChangeTwo = 0;
        }

        rotateTwo += 1;
        cacheTwo += ScreenUtils.dip2px(context, 1);
        xChangeTwo += ScreenUtils.dip2px(context, 0.1f);
        if (cacheTwo <= initSize / 5) {
            alphaTwo = alphaTwo + 17;
            if (alphaTwo >= 255) {
                alphaTwo = 255;
            }
        }

        if (cacheTwo > initSize / 5 * 4) {
            alphaTwo = alphaTwo - 17;
            if (alphaTwo <= 0) {
                alphaTwo = 0;
            }
        }
        paintTwo.setAlpha(alphaTwo);
    }

}
