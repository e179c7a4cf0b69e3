package com.ixvavel.sixninexiu.view;

import android.content.Context;

import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * The title colour switches in one step once the page-change percentage crosses changePercent,
 * instead of blending between colours.
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {


    private float changePercent = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    /**
     * Left empty, so only the percentage callbacks below change the colour.
     */
    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // At or past changePercent the leaving title shows the normal colour. Below it, the title keeps the
        // selected colour.
        if (leavePercent >= this.changePercent) {
            this.setTextColor(normalColor);
        } else {
            this.setTextColor(selectedColor);
        }


    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // The entering title takes the selected colour once enterPercent reaches changePercent.
        if (enterPercent >= this.changePercent) {
            this.setTextColor(selectedColor);
        } else {
            this.setTextColor(normalColor);
        }

    }

    public float getChangePercent() {
        return this.changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
