/*
 * Nests a ViewPager inside an outer pager set through setmPager. When a gesture starts, it stops
 * the outer pager from intercepting, and gives interception back once the finger drags outward
 * past the first or last page. interceptState limits that handover to once per gesture. setmPager
 * must be called before touches arrive, because the outer pager is used on down, up and cancel. An
 * IllegalArgumentException from the ViewPager touch methods is printed and treated as not handled.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * pager
     */
    private ViewPager pager;

    /**
     * 是否拦截事件
     */
    private int interceptState = 1;

    /**
     * 手指按下时的x坐标
     */
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getmPager() {
        return this.pager;
    }

    public void setmPager(ViewPager mPager) {
        this.pager = mPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            float moveX = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN://手指接触屏幕
                    // Each new gesture first claims the events for this pager and re-arms the
                    // handover check.
                    this.pager.requestDisallowInterceptTouchEvent(true);
                    this.interceptState = 1;//为1表示可以拦截事件
                    this.downX = moveX;
                    break;
                case MotionEvent.ACTION_MOVE://手指在屏幕上移动
                    if (this.interceptState == 1) {
                        // Example: down at x = 100 and a move to 106 on page 0 is a rightward drag
                        // of 6 > 5, so the outer pager may take over.
                        if (moveX - this.downX > 5 && this.getCurrentItem() == 0) {//如果手指向右移动超过5，并且当前item的位置为0，既该view处在第一页
                            this.interceptState = 0;
                            this.pager.requestDisallowInterceptTouchEvent(false);//将点击事件的拦截权交给父容器
                        }
                        // Mirror case: a leftward drag of more than 5 px on the last page passes
                        // the gesture outward.
                        if (moveX - this.downX < -5 && this.getCurrentItem() == this.getAdapter().getCount() - 1) {//如果手指向左移动超过5，并且当前item是最后一个，既该view已经处在最后一个位置
                            this.interceptState = 0;
                            this.pager.requestDisallowInterceptTouchEvent(false);//将点击事件的拦截权交给父容器
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel always returns interception to the outer pager.
                    this.pager.requestDisallowInterceptTouchEvent(false);
                    break;

            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        // The event is still dispatched normally whatever happened above.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            // On an exception this returns false, so the gesture isn't intercepted.
            b = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException w) {
            w.printStackTrace();
        }

        return b;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.onTouchEvent(ev);
        } catch (IllegalArgumentException w) {
            w.printStackTrace();
        }

        return b;
    }
}
