/*
 * Places two children side by side, the wider as content and the narrower as a menu to its right,
 * and shifts both left by offset to reveal the menu. ViewDragHelper moves either child while the
 * callback keeps the other adjacent and clamps both; release settles open or closed. Every
 * position change goes through setOffset, which maps the offset to a status and notifies the
 * listener only on status changes. A layout pass picks the children and menuWidth, so it must
 * precede dragging.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左滑露出菜单（如“删除”）的条目。两个子 View：较宽的是内容，较窄的是菜单，菜单排在内容右侧。
 * 向左拖动打开，向右拖动或 close()/fastClose() 关闭，状态变化回调 SwipeStatusListener。
 */
public class SwipeView extends FrameLayout {

    public interface SwipeStatusListener {
        void onOpen(SwipeView sv);

        void onClose(SwipeView sv);

        void onStartOpen(SwipeView sv);
    }

    /**
     * Status comes only from offset; STATUS_SWIPING covers any offset strictly between closed and
     * fully open.
     */
    private static final int STATUS_CLOSE = 0;
    private static final int STATUS_OPEN = 1;
    private static final int STATUS_SWIPING = 2;

    private final ViewDragHelper dragHelper;
    private View contentView;
    private View menuView;
    private int menuWidth;
    /** 内容向左移出的像素，0 为关闭，menuWidth 为打开 */
    private int offset = 0;
    private int status = STATUS_CLOSE;
    private SwipeStatusListener listener;
    private float downX;
    private float downY;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setOnSwipeStatusChangeListener(SwipeStatusListener listener) {
        this.listener = listener;
    }

    /** 动画关闭 */
    public void close() {
        if (contentView == null) {
            return;
        }
        // smoothSlideViewTo returns false when the content is already in place, so the offset is
        // set directly to keep status and callbacks in step.
        if (dragHelper.smoothSlideViewTo(contentView, getPaddingLeft(), contentView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(0);
        }
    }

    /** 动画打开 */
    private void open() {
        if (contentView == null) {
            return;
        }
        if (dragHelper.smoothSlideViewTo(contentView, getPaddingLeft() - menuWidth, contentView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(menuWidth);
        }
    }

    /** 立即关闭，无动画 */
    public void fastClose() {
        // Any running settle is stopped first, then the offset is reset and the children are
        // placed again at once without waiting for a layout pass.
        dragHelper.abort();
        setOffset(0);
        layoutChildren();
    }

    private void findChildren() {
        contentView = null;
        menuView = null;
        if (getChildCount() < 2) {
            contentView = getChildCount() == 1 ? getChildAt(0) : null;
            return;
        }
        View first = getChildAt(0);
        View second = getChildAt(1);
        // Ties go to the first child as content; with fewer than two children there is no menu and
        // dragging is disabled.
        if (first.getMeasuredWidth() >= second.getMeasuredWidth()) {
            contentView = first;
            menuView = second;
        } else {
            contentView = second;
            menuView = first;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout's own pass stacks both children at the left; layoutChildren then moves them
        // to their swipe positions, keeping their tops.
        super.onLayout(changed, left, top, right, bottom);
        findChildren();
        menuWidth = menuView == null ? 0 : menuView.getMeasuredWidth();
        // If the menu got narrower, the offset is clamped so an open row stays exactly open.
        if (offset > menuWidth) {
            offset = menuWidth;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        if (contentView == null) {
            return;
        }
        int contentLeft = getPaddingLeft() - offset;
        contentView.layout(contentLeft, contentView.getTop(), contentLeft + contentView.getMeasuredWidth(),
                contentView.getTop() + contentView.getMeasuredHeight());
        if (menuView != null) {
            int menuLeft = contentView.getRight();
            menuView.layout(menuLeft, menuView.getTop(), menuLeft + menuView.getMeasuredWidth(),
                    menuView.getTop() + menuView.getMeasuredHeight());
        }
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        // E.g. menuWidth 200: offset 0 is closed, 120 swiping, 200 open.
        int newStatus = offset == 0 ? STATUS_CLOSE : (offset >= menuWidth ? STATUS_OPEN : STATUS_SWIPING);
        if (newStatus == status) {
            return;
        }
        int oldStatus = status;
        status = newStatus;
        if (listener == null) {
            return;
        }
        // Open and close always notify; onStartOpen fires only when leaving the closed state, not
        // when closing from open passes through swiping.
        if (newStatus == STATUS_OPEN) {
            listener.onOpen(this);
        } else if (newStatus == STATUS_CLOSE) {
            listener.onClose(this);
        } else if (oldStatus == STATUS_CLOSE) {
            listener.onStartOpen(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动时不让列表滚动
                if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the gesture here so the drag helper sees every event.
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives the settle animation frame by frame after open or close.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return menuView != null && (child == contentView || child == menuView);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper take over horizontal drags that begin on clickable
            // children.
            return menuWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int base = getPaddingLeft();
            if (child == contentView) {
                // With padding 0, content 1080 and menu 200, the content left stays within -200..0
                // and the menu left within 880..1080.
                return Math.max(base - menuWidth, Math.min(base, left));
            }
            int contentWidth = contentView.getMeasuredWidth();
            return Math.max(base + contentWidth - menuWidth, Math.min(base + contentWidth, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == menuView) {
                // Moving the other child by the same dx keeps the menu attached to the content's
                // right edge.
                contentView.offsetLeftAndRight(dx);
            } else if (menuView != null) {
                menuView.offsetLeftAndRight(dx);
            }
            setOffset(getPaddingLeft() - contentView.getLeft());
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A leftward fling faster than 200 px/s opens, a rightward one closes, otherwise more
            // than half the menu shown opens: offset 120 of 200 opens, 100 closes.
            if (xvel < -200 || (xvel <= 200 && offset > menuWidth / 2)) {
                open();
            } else {
                close();
            }
        }
    }
}
