/*
 * Masks a bitmap to a circle on a new square ARGB bitmap.
 */
package com.sydera.gimeiwallper.model_comment.view_music_player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {

    //把图片缩放并裁成 size x size 的圆形
    public static Bitmap createCircleImage(Bitmap source, int size) {
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, so drawCircle must come
        // first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect stretches the whole image to size×size without keeping its aspect
        // ratio.
        canvas.drawBitmap(source, null, new Rect(0, 0, size, size), paint);
        return target;
    }
}
