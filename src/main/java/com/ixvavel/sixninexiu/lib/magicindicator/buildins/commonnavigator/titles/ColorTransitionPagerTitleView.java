/*
 * Text colour follows the page scroll rather than the selection callbacks: onEnter blends from
 * normalColor to selectedColor by enterPercent, and onLeave blends back by leavePercent, using the
 * colour fields inherited from the parent.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * 滚动时文字颜色在普通色与选中色之间渐变。
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    /**
     * The empty body stops the parent from snapping to selectedColor, so colour comes only from
     * onEnter and onLeave.
     */
    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // ArgbEvaluator interpolates each ARGB channel and returns a boxed Integer; at 0 the text
        // is normalColor, and at 1 it is selectedColor.
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }
}
