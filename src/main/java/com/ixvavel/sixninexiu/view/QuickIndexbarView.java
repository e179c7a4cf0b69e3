/*
 * Draws the letters A to Z in 26 equal vertical cells and turns touch positions into letters. A
 * press calls onShowChanged(true), then each touch that lands in a new cell highlights it and
 * reports its letter through onTouchIndex; release or cancel calls onShowChanged(false) but keeps
 * the highlight. setChangeIndex moves the highlight without any callback.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排 A~Z 字母索引条：手指按下或滑过某个字母时回调 onTouchIndex(字母)，
 * 按下时 onShowChanged(true)，抬起时 onShowChanged(false)。setChangeIndex 高亮当前字母。
 */
public class QuickIndexbarView extends View {

    public interface TouchIndexListener {
        void onTouchIndex(String indexWord);

        void onShowChanged(boolean isShow);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchIndexListener mTouchIndexListener;
    /**
     * Highlighted cell index into LETTERS, or -1 for none.
     */
    private int currentIndex = -1;

    public QuickIndexbarView(Context context) {
        this(context, null);
    }

    public QuickIndexbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setmTouchIndexListener(TouchIndexListener listener) {
        this.mTouchIndexListener = listener;
    }

    /** 高亮第 index 个字母（列表滚动时同步） */
    public void setChangeIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    private float cellHeight() {
        // With a 520 px tall bar and no padding, each letter gets a 20 px cell.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = cellHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Ascent is negative, so subtracting half of descent plus ascent puts the glyph's vertical
        // middle on the cell center.
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == currentIndex ? 0xFFFF5C8A : 0xFF666666);
            paint.setFakeBoldText(i == currentIndex);
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2f - textOffset;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchIndexListener != null) {
                    mTouchIndexListener.onShowChanged(true);
                }
                // Clearing the highlight makes touchAt report the letter under the finger even
                // when it was already highlighted.
                currentIndex = -1;
                invalidate();
                touchAt(event.getY());
                // Returning true on down is what makes this view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                touchAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchIndexListener != null) {
                    mTouchIndexListener.onShowChanged(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void touchAt(float y) {
        float cellHeight = cellHeight();
        if (cellHeight <= 0) {
            return;
        }
        // The cast truncates toward zero: y = 45 with 20 px cells gives index 2, "C"; a point less
        // than one cell above the top also maps to 0, "A".
        int index = (int) ((y - getPaddingTop()) / cellHeight);
        if (index < 0 || index >= LETTERS.length) {
            return;
        }
        // Moving within one cell produces a single callback, not one per move event.
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
            if (mTouchIndexListener != null) {
                mTouchIndexListener.onTouchIndex(LETTERS[index]);
            }
        }
    }
}
