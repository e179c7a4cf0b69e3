/*
 * Lays out child views as an image grid chosen by graidCount: one child sized from a content
 * aspect ratio, two per row for counts 2 and 4, or three per row for 3 and 5 to 9. Square cell
 * sizes come from the screen width minus 20dp, padding offsets and margins, so onLayout ignores
 * the bounds it is given. setContentSize should run before a one-child layout, because
 * contentWidth and contentHeight start at 0 and are divisors there. Measuring is left to
 * ViewGroup's default.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class AutoSplitGraidView extends ViewGroup {

    /**
     * Values outside 1 to 9 match no case in onLayout, so the children are left unpositioned.
     */
    private int graidCount = 1;
    /**
     * Length in dp given to the longer side of a single image.
     */
    private int baseSize = 200;
    private int contentWidth, contentHeight;

    public AutoSplitGraidView(Context context) {
        super(context);
    }

    public AutoSplitGraidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Gap in pixels between images and before the first row and column.
        int margin = CommonUtils.dip2px(getContext(), 3);// 图片间距
        int imgSize;
        int childNum = this.getChildCount();
        int left = getLeftPaddingOffset() + margin;
        int top = getTopPaddingOffset() + margin;
        int i;
        switch (graidCount) {
            case 1:
                if (childNum >= 1) {
                    // The longer side gets baseSize dp and the shorter side scales by the aspect
                    // ratio: content 400x300 gives 200dp by 300*200/400 = 150dp. These values are
                    // passed as the right and bottom edges.
                    if (contentHeight <= contentWidth) {
                        View child = getChildAt(0);
                        child.layout(left, top, CommonUtils.dip2px(getContext(), baseSize),
                                CommonUtils.dip2px(getContext(), contentHeight * baseSize / contentWidth));
                    } else {
                        View child = getChildAt(0);
                        child.layout(left, top, CommonUtils.dip2px(getContext(), contentWidth * baseSize / contentHeight),
                                CommonUtils.dip2px(getContext(), baseSize));
                    }
                }
                break;
            case 2:
            case 4:
                // Width minus three margins is split in thirds, so two images fill about two
                // thirds of a row. With a 1080 px screen, density 3 (margin 9, 20dp = 60) and no
                // padding: (1080 - 60 - 27) / 3 = 331 px.
                imgSize = (NineShowApplication.getScreenWidth(getContext()) - CommonUtils.dip2px(getContext(), 20)
                        - getLeftPaddingOffset() - getRightPaddingOffset() - margin * 3) / 3;
                left = getLeftPaddingOffset() + margin;
                top = getTopPaddingOffset() + margin;
                childNum = this.getChildCount();
                for (i = 0; i < childNum; i++) {
                    View child = getChildAt(i);
                    child.layout(left, top, left + imgSize, top + imgSize);
                    // After every second child, left resets and top moves down one cell plus
                    // margin.
                    if (((i + 1) % 2) == 0) {
                        left = getLeftPaddingOffset() + margin;
                        top = top + imgSize + margin;
                    } else {
                        left = left + imgSize + margin;
                    }
                }
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Four margins are removed here, one per gap of a three-column row: (1080 - 60 -
                // 36) / 3 = 328 px under the same numbers.
                imgSize = (NineShowApplication.getScreenWidth(getContext()) - CommonUtils.dip2px(getContext(), 20)
                        - getLeftPaddingOffset() - getRightPaddingOffset() - margin * 4) / 3;
                left = getLeftPaddingOffset() + margin;
                top = getTopPaddingOffset() + margin;
                childNum = this.getChildCount();
                for (i = 0; i < childNum; i++) {
                    View child = getChildAt(i);
                    child.layout(left, top, left + imgSize, top + imgSize);
                    // Every third child ends a row.
                    if (((i + 1) % 3) == 0) {
                        left = getLeftPaddingOffset() + margin;
                        top = top + imgSize + margin;
                    } else {
                        left = left + imgSize + margin;
                    }
                }
                break;
        }
    }

    /**
     * These constants equal the counts that setGraidCount accepts and onLayout switches on.
     */
    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3 = 3;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_5 = 5;
    public static final int LAYOUT_6 = 6;
    public static final int LAYOUT_7 = 7;
    public static final int LAYOUT_8 = 8;
    public static final int LAYOUT_9 = 9;

    public void setGraidCount(int _Count) {
        graidCount = _Count;
    }

    /**
     * A zero width or height becomes 250dp, so the division in the one-image case never gets a
     * zero from this method.
     */
    public void setContentSize(int width, int height) {
        if (width == 0) {
            contentWidth = CommonUtils.dip2px(getContext(), 250);
        } else {
            contentWidth = width;
        }

        if (height == 0) {
            contentHeight = CommonUtils.dip2px(getContext(), 250);
        } else {
            contentHeight = height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
