/*
 * Draws a progress bar of fixed size, 105 by 20 dp. It paints a rounded track in one colour and,
 * once setProgress has been called, a rounded fill in a second colour whose width grows with the
 * percentage. setProgress rebuilds the fill rectangle and invalidates just the bar's area, and
 * onDraw paints the track and then the fill.
 */
package com.sydera.gimeiwallper.model_comment.view_version;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;

public class ForceProgress extends View{

    private Paint paintOne, paintTwo;
    private Paint paintText;
    private RectF rectF;
    private RectF rectFChange;
    private Rect rect;
    private Context context;
    /**
     * Pixels per percent: 100 dp in pixels divided by 100, so a progress of 100 fills 100 dp of
     * the 105 dp track.
     */
    private float everyLine = 0;
    private int bottom = 0;
    /**
     * Corner radius of 3 dp, shared by the track and the fill.
     */
    private int radiu = 0;

    public ForceProgress(Context context) {
        this(context, null);
    }

    public ForceProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        everyLine = ScreenUtils.dip2px(context, 100) / 100f;
        bottom = ScreenUtils.dip2px(context, 20);
        radiu = ScreenUtils.dip2px(context, 3);
        initPaint();
    }

    private void initPaint() {
        paintOne = new Paint();
        paintOne.setAntiAlias(true);
        paintOne.setStyle(Paint.Style.FILL);
        paintOne.setStrokeWidth(10);
        paintOne.setColor(getResources().getColor(R.color.color_5097f3));

        paintTwo = new Paint();
        paintTwo.setAntiAlias(true);
        paintTwo.setStyle(Paint.Style.FILL);
        paintTwo.setStrokeWidth(10);
        paintTwo.setColor(getResources().getColor(R.color.color_3578ca));

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextSize(25f);
        paintText.setColor(getResources().getColor(R.color.color_00132a));

        rectF = new RectF();
        rectF.left = 0;
        rectF.right = ScreenUtils.dip2px(context, 105);
        rectF.top = 0;
        rectF.bottom = ScreenUtils.dip2px(context, 20);
        rect = new Rect(0, 0, ScreenUtils.dip2px(context, 105), ScreenUtils.dip2px(context, 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawProgress(canvas);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawRoundRect(rectF, radiu, radiu, paintOne);
        // Null until the first setProgress, so a fresh bar shows only the empty track.
        if (rectFChange != null) {
            canvas.drawRoundRect(rectFChange, radiu, radiu, paintTwo);
        }
    }

    private void drawText(Canvas canvas) {
        canvas.drawText("正在下载", 105 - paintText.measureText("正在下载", 0, 4) / 2, ScreenUtils.dip2px(context, 15), paintText);
    }

    public void setProgress(int progress) {
        rectFChange = new RectF();
        rectFChange.left = 0;
        // There is no clamping. If 100 dp is 200 px, everyLine is 2 and progress 40 gives a fill
        // 80 px wide; values above 100 or below 0 pass straight through.
        rectFChange.right = 0 + progress * everyLine;
        rectFChange.top = 0;
        rectFChange.bottom = bottom;
        invalidate(rect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view always measures 105 by 20 dp, matching
        // rect and rectF.
        setMeasuredDimension(ScreenUtils.dip2px(context, 105), ScreenUtils.dip2px(context, 20));
    }
}
