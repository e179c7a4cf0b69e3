/*
 * Draws a circular progress ring. setProgress clamps the value to 0..MAX and schedules a redraw.
 * onDraw paints a faint full circle with the progress arc on top, both centred in the view and
 * using the same stroke width.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 环形进度条，进度 0~100，从顶部顺时针绘制。
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private final float ringWidth;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(ringWidth);
        backgroundPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF5C8A);
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate is used so that setProgress can be called from a background thread as
        // well as the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Nothing is drawn until the view has a size.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle, so half the ring width is subtracted to keep the
        // ring inside the view; a 40 px view with a 5 px ring gets radius 17.5 and an outer edge
        // at 20.
        float radius = size / 2f - ringWidth / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top of the circle. 360f makes the sweep floating-point, so progress
        // 25 sweeps 90 degrees clockwise and progress 33 sweeps 118.8 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
