/*
 * Draws a bar along the bottom edge whose ends are interpolated between the bounds of the current
 * and next title. It uses the title views passed to onPositionDataProvide and the position stored
 * by onPageScrolled. The mode sets how each title's bounds are computed, and an optional colour
 * list is blended between the two pages with ArgbEvaluator.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * 标题下方的直线指示器，滚动时在相邻两个标题之间移动。
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** 线宽与标题同宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 线宽与标题文字同宽 */
    public static final int MODE_WRAP_CONTENT = 1;
    /** 线宽固定为 lineWidth，居中于标题 */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    /**
     * Used only in MODE_EXACTLY; the width defaults to 10dp and the bar height to 3dp.
     */
    private float lineWidth;
    private float lineHeight;
    /**
     * Colours cycle by page index modulo the list size; a null or empty list falls back to red.
     */
    private List<Integer> colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    private List<View> titleViews;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 10);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Nothing is needed here because CommonNavigator follows every selection with a scroll event
     * at offset 0.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        this.titleViews = titleViews;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleViews == null || titleViews.isEmpty()) {
            return;
        }
        int count = titleViews.size();
        // Both indices are clamped; on the last page next equals current, so the bar stays put at
        // any offset.
        int current = Math.max(0, Math.min(position, count - 1));
        int next = Math.max(0, Math.min(position + 1, count - 1));
        float[] from = lineBounds(titleViews.get(current));
        float[] to = lineBounds(titleViews.get(next));
        // For example, going from 0..100 to 120..260 at offset 0.5 gives left 60 and right 180.
        float left = from[0] + (to[0] - from[0]) * positionOffset;
        float right = from[1] + (to[1] - from[1]) * positionOffset;

        int color = Color.RED;
        if (colors != null && !colors.isEmpty()) {
            // With two colours, pages 0 and 1 use colours 0 and 1, and page 2 wraps back to colour
            // 0.
            int fromColor = colors.get(current % colors.size());
            int toColor = colors.get(next % colors.size());
            color = (Integer) evaluator.evaluate(positionOffset, fromColor, toColor);
        }
        paint.setColor(color);
        // The bar sits flush with the bottom edge and is lineHeight tall.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRect(lineRect, paint);
    }

    private float[] lineBounds(View title) {
        float left = title.getLeft();
        float right = title.getRight();
        float center = (left + right) / 2f;
        switch (mode) {
            case MODE_WRAP_CONTENT:
                if (title instanceof TextView) {
                    TextView text = (TextView) title;
                    // Measures the full text with the view's own paint and centres it on the
                    // title, ignoring padding.
                    float textWidth = text.getPaint().measureText(text.getText().toString());
                    return new float[]{center - textWidth / 2f, center + textWidth / 2f};
                }
                // Titles that are not text views fall back to their bounds minus padding.
                return new float[]{left + title.getPaddingLeft(), right - title.getPaddingRight()};
            case MODE_EXACTLY:
                return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
            // MODE_MATCH_EDGE and any unknown mode value use the full title bounds.
            default:
                return new float[]{left, right};
        }
    }
}
