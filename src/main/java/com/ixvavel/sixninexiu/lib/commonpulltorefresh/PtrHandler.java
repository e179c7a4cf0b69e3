/*
 * Callback contract for the pull-to-refresh container; only onRefreshBegin has to be implemented.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.view.View;

/**
 * 下拉刷新回调。checkCanDoRefresh 决定此刻能否开始下拉，默认在内容已滚到顶部时允许；
 * onRefreshBegin 在刷新开始时调用，刷新结束后须调用 PtrFrameLayout.refreshComplete()。
 */
public interface PtrHandler {

    /**
     * Delegates to the shared top-of-content check; overriding this changes when a pull may begin.
     */
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    void onRefreshBegin(PtrFrameLayout frame);
}
