/*
 * ImageSpan whose getSize and draw both size the drawable through scaledSize, so for the same
 * paint the width reserved in the line matches the drawn icon. The icon is as tall as the paint's
 * text (descent minus ascent), and its width keeps the aspect ratio. getSize reports the paint's
 * own font metrics, so the icon does not make the line taller.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文字中的小图标（等级、勋章、礼物等）：图标按行高等比缩放，竖直方向与文字居中对齐。
 * 图片或资源无效时只占位、不绘制。
 */
public class LevelSpan extends ImageSpan {

    public LevelSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public LevelSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    public LevelSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public LevelSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    /** 按当前字体行高缩放后的宽高 */
    private int[] scaledSize(Drawable drawable, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so ascent -30 and descent 8 give a line height of 38.
        int lineHeight = fm.descent - fm.ascent;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable without a positive intrinsic size gives 0x0, which means zero width in the
        // line and nothing drawn.
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        int targetHeight = Math.max(1, lineHeight);
        // Example: a 60x40 icon at line height 38 gets width round(60 * 38 / 40) = 57. Both width
        // and height are at least 1.
        int targetWidth = Math.max(1, Math.round(width * (targetHeight / (float) height)));
        return new int[]{targetWidth, targetHeight};
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // Without a drawable, the span takes no width.
            return 0;
        }
        int[] size = scaledSize(drawable, paint);
        if (fm != null) {
            // The paint's metrics are copied instead of the icon's, so the span leaves the line
            // height unchanged.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return size[0];
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int[] size = scaledSize(drawable, paint);
        // Zero width means the drawable had no usable size, so nothing is drawn.
        if (size[0] == 0) {
            return;
        }
        drawable.setBounds(0, 0, size[0], size[1]);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 图标中线对齐文字中线
        int textCenter = y + (fm.descent + fm.ascent) / 2;
        // Example: with baseline y 100, ascent -30 and descent 8, textCenter is 89 and the height
        // is 38, so the icon spans 70 to 108, exactly from ascent to descent.
        int transY = textCenter - size[1] / 2;
        // save and restore keep the translation from affecting whatever is drawn after the span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
