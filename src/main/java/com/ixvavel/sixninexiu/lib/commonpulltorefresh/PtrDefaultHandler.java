/*
 * Supplies the default check for whether a pull may start, so a handler only has to implement
 * onRefreshBegin.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.view.View;

/**
 * 只需实现 onRefreshBegin 的刷新回调：内容（或其中的列表、滚动视图）已在顶部时才允许下拉。
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * True when there is no scroll target or it cannot scroll further up, that is, its content is
     * at the top; frame and header are not read.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        View target = PtrFrameLayout.findScrollTarget(content);
        return target == null || !target.canScrollVertically(-1);
    }
}
