/*
 * Draws a pill-shaped track filling the padded area and, over it, a pill of the same height whose
 * width is proportional to a progress value clamped to 0..100. setProgress stores the value and
 * triggers a redraw.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角横条进度条，进度 0~100。
 */
public class MyRoundCornerProgressBar extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MyRoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public MyRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0xFFE8E8E8);
        progressPaint.setColor(0xFFFF5C8A);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height makes both ends full semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (progress > 0) {
            float progressRight = left + (right - left) * progress / MAX;
            // The fill is never narrower than one full circle: with height 20 (radius 10) and
            // width 200, progress 5 gives 10 px, which is raised to 20.
            rect.set(left, top, Math.max(progressRight, left + radius * 2), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
