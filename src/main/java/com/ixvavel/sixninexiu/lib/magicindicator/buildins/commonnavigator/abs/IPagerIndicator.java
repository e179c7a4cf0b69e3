/*
 * Receives the same page events as the titles, plus the title views in page order, from which it
 * places itself.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * 标题下方的指示器。
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** 各标题 View，按页序；指示器据其位置绘制 */
    void onPositionDataProvide(List<View> titleViews);
}
