/*
 * A horizontal AdapterView that keeps child views only for items on screen and recycles the rest.
 * Touch events feed a GestureDetector, whose scroll and fling update the target offset nextX and
 * request layout. Each onLayout then shifts the children by the difference from currentX, drops
 * views that left the screen into removedViewQueue, asks the adapter for views to fill gaps on
 * either side, and positions the children from displayOffset. A running Scroller keeps posting
 * layouts until the fling ends, and gesture callbacks and layout synchronise on the view itself.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：条目从左到右排列，可拖动和快速滑动，点击条目回调 OnItemClickListener。
 * 点在条目之外（或没有设置条目点击）时回调 setOnClickListener 设置的监听。
 * <p>
 * setOutViewPager + setCanScroll(false)：在本列表上拖动时，外层 ViewPager 不会被带着翻页。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * leftViewIndex is the adapter position just left of the first child, so the first child shows
     * leftViewIndex + 1; rightViewIndex is the next position to add on the right. The values -1
     * and 0 describe an empty list scrolled to the start.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * currentX is the scroll offset last laid out and nextX is the requested one. Both are in
     * pixels from the first item's left edge and are clamped to 0..maxX, where maxX stays
     * unbounded until the last item is measured.
     */
    private int currentX;
    private int nextX;
    private int maxX = Integer.MAX_VALUE;
    private int displayOffset = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Views removed by scrolling go here and are handed back to the adapter as convertView; the
     * queue does not separate view types.
     */
    private final Queue<View> removedViewQueue = new LinkedList<View>();
    private boolean dataChanged = false;

    private OnClickListener clickListener;
    private ViewPager outViewPager;
    private boolean canScroll = true;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                // The change is only flagged here; the next onLayout rebuilds the children while
                // keeping the current scroll offset.
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                synchronized (HorizontalListView.this) {
                    // Flinging left gives a negative velocityX, so it is negated to scroll
                    // forward. The Scroller is bounded to 0..maxX and is read back in onLayout.
                    scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                }
                requestLayout();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (HorizontalListView.this) {
                    // distanceX is positive when the finger moves left, which scrolls further into
                    // the list.
                    nextX += (int) distanceX;
                }
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                // A tap on a child with an item listener set becomes an item click at position
                // leftViewIndex + 1 + i. A tap on a child without one, or outside every child,
                // goes to the plain click listener.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        if (getOnItemClickListener() != null) {
                            int position = leftViewIndex + 1 + i;
                            performItemClick(child, position, adapter.getItemId(position));
                            return true;
                        }
                        break;
                    }
                }
                if (clickListener != null) {
                    clickListener.onClick(HorizontalListView.this);
                }
                return true;
            }
        });
    }

    /** 外层的 ViewPager，与 setCanScroll 一起使用 */
    public void setOutViewPager(ViewPager viewPager) {
        this.outViewPager = viewPager;
    }

    /** false：在本列表上拖动时不让外层 ViewPager 翻页 */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** AdapterView 不接受整体点击监听，这里单独保存，点在条目之外时回调 */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Attaches the child without requesting layout, then measures it. A fixed height is exact,
     * MATCH_PARENT takes the padded height exactly, and anything else is capped by that height.
     * Width is exact when fixed, otherwise at most the view width.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int heightSpec;
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // After a data change, all children are dropped without being queued and the indices
        // restart at 0. nextX is then set to the old offset, so the rest of this pass refills the
        // items visible at that offset.
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is the shift applied to the children. Scrolling from currentX 100 to nextX 130 gives
        // dx -30, moving every child 30 px left; a child whose right edge was at 20 would end at
        // -10 and is recycled.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        if (!scroller.isFinished()) {
            post(requestLayoutRunnable);
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Edges are tested after the pending shift dx. When the last item is added, its right
            // edge fixes maxX: content ending at 900 in a 720-wide view with currentX 0 gives maxX
            // 180, and content narrower than the view gives 0.
            if (rightViewIndex == adapter.getCount() - 1) {
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Each item added on the left moves displayOffset left by its width, so positionItems
            // still starts at the new first child.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Removing a child on the left moves displayOffset right by its width, keeping the
            // next child in place; removals on the right only step rightViewIndex back.
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Children are placed in order from displayOffset after the shift, each at its
            // measured size and aligned to the top padding.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                int childTop = getPaddingTop();
                child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With an outer ViewPager set and canScroll false, a touch down asks the ancestors not to
        // intercept, so the pager cannot take over a horizontal drag; the request is lifted on up
        // or cancel. The ViewPager reference is only checked for null.
        if (outViewPager != null && !canScroll && getParent() != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // The GestureDetector sees every event after normal dispatch, so scrolling still works
        // when a child consumes the touch.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
