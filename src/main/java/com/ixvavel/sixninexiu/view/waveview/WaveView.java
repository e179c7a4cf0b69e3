/*
 * Draws a translucent circle and, when progress is above zero, fills it from the bottom to a
 * height proportional to progress, with a sine-shaped top edge clipped to the circle. setProgress
 * clamps the value and invalidates the view. onDraw then recomputes all geometry from the current
 * size and padding, reusing the two Path objects across frames.
 */
package com.ixvavel.sixninexiu.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水位图：水面高度表示进度（0~100），水面为一条正弦波。
 */
public class WaveView extends View {

    private static final int MAX = 100;

    /**
     * Always within 0..MAX once set through setProgress.
     */
    private int progress = 0;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0x33FFFFFF);
        wavePaint.setColor(0xCCFF5C8A);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle's diameter is the shorter side of the padded area, centred in it.
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // At zero only the background circle is drawn.
        if (progress == 0) {
            return;
        }
        float left = cx - radius;
        float bottom = cy + radius;
        // The water height is a share of the diameter: with size 200 and progress 25, the level
        // sits 50 px above the circle's bottom.
        float level = bottom - size * progress / MAX;
        // A full circle gets a flat top so the fill covers the whole disc; otherwise the amplitude
        // is 4% of the diameter, 8 px at size 200.
        float amplitude = progress >= MAX ? 0 : size * 0.04f;

        wavePath.reset();
        wavePath.moveTo(left, bottom);
        wavePath.lineTo(left, level);
        int steps = 40;
        for (int i = 0; i <= steps; i++) {
            float x = left + size * i / steps;
            // The width is split into 40 segments covering 1.5 sine periods; at i = 10 the angle
            // is 2π·10/40·1.5 = 0.75π.
            float y = (float) (level + amplitude * Math.sin(2 * Math.PI * i / steps * 1.5));
            wavePath.lineTo(x, y);
        }
        // Closes the shape down the right edge and back along the bottom, so the area below the
        // wave is filled.
        wavePath.lineTo(left + size, bottom);
        wavePath.close();

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring keeps the circular clip from affecting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restoreToCount(save);
    }
}
