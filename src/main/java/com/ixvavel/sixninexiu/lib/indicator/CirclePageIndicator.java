/*
 * Draws one dot per adapter page, centred in the view, and repaints with the filled dot on the new
 * page whenever the attached ViewPager reports a selection. The view registers itself as the
 * pager's page-change listener. Its measured width depends on the page count, so setViewPager
 * requests a new layout as well as a redraw.
 */
package com.ixvavel.sixninexiu.lib.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * ViewPager 下方的一排圆点，实心点表示当前页。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int currentPage;
    /**
     * The dot radius is 3dp, converted to pixels once in the constructor.
     */
    private final float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0xFFD8D8D8);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF8A8A8A);
    }

    public void setViewPager(ViewPager view) {
        // Attaching the same pager again skips the listener changes, so it is not registered
        // twice, but the current page is still resynced.
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = view;
            viewPager.addOnPageChangeListener(this);
        }
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Dot centres are three radii apart, which leaves one radius of gap between dots; with
        // radius 6px and 4 pages the row spans 3*18+12 = 66px.
        float spacing = radius * 3;
        float total = (count - 1) * spacing + radius * 2;
        // left is the first dot's centre: the left edge of the row after centring it in the padded
        // width, plus one radius.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Uses the same row width as onDraw plus 1px for rounding; Math.max stops zero pages from
        // giving a negative span.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, count - 1) * radius * 3 + radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
