/*
 * ViewPager that asks its ancestors not to intercept for the length of each touch, then hands the
 * event to the normal ViewPager handling.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 表情面板的翻页：手指在其上滑动时外层容器（如直播间的 ViewPager）不拦截，只翻表情页。
 */
public class FaceViewPager extends ViewPager {

    public FaceViewPager(Context context) {
        super(context);
    }

    public FaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The request is made on the first finger down so an outer pager cannot take over
                // the swipe. It passes up through every ancestor.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The request is cleared when the gesture ends or is cancelled, so later touches
                // can be intercepted again.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
