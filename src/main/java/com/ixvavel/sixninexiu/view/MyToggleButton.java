/*
 * Draws a switch: a rounded track whose color depends on a boolean state, with a white round thumb
 * at the right end when on and at the left end when off. setGiftStatus stores the state and
 * redraws; the view itself does not react to touches.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关样式的状态显示：开时右侧圆钮、彩色底，关时左侧圆钮、灰色底。
 * 只显示状态，点击由所在的条目处理后调用 setGiftStatus。
 */
public class MyToggleButton extends View {

    private boolean status = false;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MyToggleButton(Context context) {
        this(context, null);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    /** 设置开关状态 */
    public void setGiftStatus(boolean on) {
        this.status = on;
        invalidate();
    }

    /** 当前开关状态 */
    public boolean getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 46 x 26 dp is the preferred size; resolveSize keeps it under wrap_content and yields to
        // exact or smaller limits from the parent.
        int width = resolveSize((int) (46 * density), widthMeasureSpec);
        int height = resolveSize((int) (26 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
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
        float radius = (bottom - top) / 2f;
        trackPaint.setColor(status ? 0xFFFF5C8A : 0xFFCCCCCC);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The thumb is shrunk by 15% of the track radius: at a height of 52 px the radius is 26
        // and the thumb radius 22.1.
        float inset = radius * 0.15f;
        // Centering the thumb one radius in from an end lines it up with the track's rounded cap.
        float cx = status ? right - radius : left + radius;
        canvas.drawCircle(cx, top + radius, radius - inset, thumbPaint);
    }
}
