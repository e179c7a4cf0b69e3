/*
 * Draws a wheel of two concentric sector rings, each with one highlighted sector, and animates the
 * highlights with a Runnable that re-posts itself on a main-thread Handler. While spinning freely,
 * each tick moves the inner highlight one sector clockwise and the outer one counter-clockwise
 * every 60 ms. setResult turns the spin into a counted number of remaining steps, and the delay
 * between steps grows toward 320 ms. Inside tick, the rotating and resultSet flags choose the
 * mode. The window attach and detach callbacks pause a spin in progress and resume it.
 */
package com.ixvavel.sixninexiu.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 生肖转盘：内外两圈格子，startRotate() 后两圈高亮格反向转动；setResult(内圈位置, 外圈位置)
 * 后再转一圈并逐渐减速，停在结果上，然后回调 ZodiacFinishListener.onZodiacFinish()。
 */
public class ZodiacView extends View {

    public interface ZodiacFinishListener {
        void onZodiacFinish();
    }

    /** 内圈四格、外圈十二格，顺序同 raw/zodiac 的位置和房间的下注图标 */
    private static final String[] INNER_NAMES = {"马", "狗", "马", "狗"};
    private static final String[] OUTER_NAMES = {"龙", "大", "鼠", "羊", "蛇", "兔", "虎", "小", "猴", "牛", "鸡", "猪"};
    private static final int INNER_COUNT = INNER_NAMES.length;
    private static final int OUTER_COUNT = OUTER_NAMES.length;
    private static final int FAST_INTERVAL = 60;
    private static final int SLOW_INTERVAL = 320;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private ZodiacFinishListener finishListener;
    private int innerIndex = 0;
    private int outerIndex = 0;
    private boolean rotating = false;
    private boolean resultSet = false;
    private int innerRemaining;
    private int outerRemaining;
    /**
     * totalSteps is the larger of the two remaining counts when setResult runs, and stepsDone
     * counts ticks since then; their ratio drives the slowdown.
     */
    private int totalSteps;
    private int stepsDone;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!rotating) {
                return;
            }
            if (!resultSet) {
                innerIndex = (innerIndex + 1) % INNER_COUNT;
                outerIndex = (outerIndex + OUTER_COUNT - 1) % OUTER_COUNT;
                invalidate();
                handler.postDelayed(this, FAST_INTERVAL);
                return;
            }
            if (innerRemaining > 0) {
                innerIndex = (innerIndex + 1) % INNER_COUNT;
                innerRemaining--;
            }
            if (outerRemaining > 0) {
                outerIndex = (outerIndex + OUTER_COUNT - 1) % OUTER_COUNT;
                outerRemaining--;
            }
            stepsDone++;
            invalidate();
            // Both flags are cleared before the listener runs, so a listener that calls
            // startRotate or setResult starts a fresh spin instead of being ignored.
            if (innerRemaining == 0 && outerRemaining == 0) {
                rotating = false;
                resultSet = false;
                if (finishListener != null) {
                    finishListener.onZodiacFinish();
                }
                return;
            }
            // 越接近结果转得越慢
            int delay = FAST_INTERVAL + (SLOW_INTERVAL - FAST_INTERVAL) * stepsDone / Math.max(1, totalSteps);
            handler.postDelayed(this, delay);
        }
    };

    public ZodiacView(Context context) {
        this(context, null);
    }

    public ZodiacView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x66FFFFFF);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setZodiacFinish(ZodiacFinishListener listener) {
        this.finishListener = listener;
    }

    /** 开始转动（开奖阶段） */
    public void startRotate() {
        // Clearing resultSet also cancels a slowdown in progress and returns to free spin. The
        // Runnable is posted only when the wheel was not already running, so repeated calls do not
        // stack ticks.
        resultSet = false;
        if (!rotating) {
            rotating = true;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /**
     * 开奖结果：内圈、外圈的格子位置。再转一整圈后减速停在该位置。
     */
    public void setResult(int innerPosition, int outerPosition) {
        int innerTarget = floorMod(innerPosition, INNER_COUNT);
        int outerTarget = floorMod(outerPosition, OUTER_COUNT);
        // One full lap plus the forward distance to the target: inner at 1 aiming for 3 gives 4 +
        // 2 = 6 steps, ending at (1+6)%4 = 3.
        innerRemaining = INNER_COUNT + floorMod(innerTarget - innerIndex, INNER_COUNT);
        // The outer ring moves backwards, so the distance is measured the other way: outer at 2
        // aiming for 5 gives 12 + floorMod(-3,12) = 21 steps, and 2 - 21 wraps to 5.
        outerRemaining = OUTER_COUNT + floorMod(outerIndex - outerTarget, OUTER_COUNT);
        totalSteps = Math.max(innerRemaining, outerRemaining);
        stepsDone = 0;
        resultSet = true;
        if (!rotating) {
            rotating = true;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /**
     * Java's % keeps the sign of x; adding y and taking % again maps any x into 0..y-1, so
     * floorMod(-3, 12) = 9.
     */
    private static int floorMod(int x, int y) {
        return ((x % y) + y) % y;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // rotating stays true across a detach because onDetachedFromWindow only removes the
        // callback, so an interrupted spin resumes here.
        if (rotating) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outerRadius = size / 2f;
        float innerRadius = outerRadius * 0.68f;
        float centerRadius = outerRadius * 0.36f;

        // Drawing order matters: the inner pie covers the middle of the outer one, and the centre
        // disc covers the middle of the inner one, leaving two bands.
        drawRing(canvas, cx, cy, outerRadius, OUTER_COUNT, outerIndex, 0xFF5A2D82, 0xFFFFC107);
        drawRing(canvas, cx, cy, innerRadius, INNER_COUNT, innerIndex, 0xFF7B3FA8, 0xFFFF5C8A);
        ringPaint.setColor(0xFF3C1C5A);
        canvas.drawCircle(cx, cy, centerRadius, ringPaint);

        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // and centres the glyphs on each label point.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
        drawLabels(canvas, cx, cy, (innerRadius + centerRadius) / 2f, INNER_NAMES, textOffset);
        drawLabels(canvas, cx, cy, (outerRadius + innerRadius) / 2f, OUTER_NAMES, textOffset);
    }

    private void drawLabels(Canvas canvas, float cx, float cy, float labelRadius, String[] names, float textOffset) {
        for (int i = 0; i < names.length; i++) {
            double angle = Math.toRadians(-90 + 360.0 * (i + 0.5) / names.length);
            float x = (float) (cx + labelRadius * Math.cos(angle));
            float y = (float) (cy + labelRadius * Math.sin(angle));
            canvas.drawText(names[i], x, y - textOffset, textPaint);
        }
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius, int count, int highlight,
                          int color, int highlightColor) {
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            ringPaint.setColor(i == highlight ? highlightColor : color);
            // Each sector is filled and then outlined with the same pie-slice geometry, which
            // forms the divider lines. Starting at -90° puts sector 0 at the top, and increasing
            // indices run clockwise.
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, ringPaint);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, linePaint);
        }
    }
}
