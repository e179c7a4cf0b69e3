package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs;

/**
 * 指示器中的一个标题。
 */
public interface IPagerTitleView {

    /** 被选中 */
    void onSelected(int index, int totalCount);

    /** 取消选中 */
    void onDeselected(int index, int totalCount);

    /** 滚动中进入：enterPercent 从 0 到 1 表示逐渐成为当前页 */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    /** 滚动中离开：leavePercent 从 0 到 1 表示逐渐离开当前页 */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
