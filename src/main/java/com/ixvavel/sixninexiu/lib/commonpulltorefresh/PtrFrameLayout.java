/*
 * Lays out a header above a single content child and a footer at the bottom edge, and shifts
 * header and content together by a pixel offset to drive pull-to-refresh. dispatchTouchEvent
 * decides when a downward drag becomes a pull and turns finger travel into offset through moveTo.
 * On release it either starts a refresh or animates back. animateTo drives the same moveTo from a
 * Scroller stepped once per animation frame. A status byte records the refresh state and reports
 * each change to onStatusChanged for subclasses. Load-more is checked after moves, scrolls and
 * layout passes by watching the scroll target's position.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新 + 上拉加载更多的容器。布局里放一个内容子 View（列表、滚动视图或包含它们的布局）。
 * <p>
 * 下拉：内容在顶部（PtrHandler.checkCanDoRefresh 为真）时向下拖动，超过头部高度松手即开始刷新，
 * 调用 PtrHandler.onRefreshBegin；也可用 autoRefresh() 直接开始。刷新结束由调用方调用 refreshComplete()。
 * <p>
 * 加载更多：setLoadMoreEnable(true) 后，内容滚到底部时调用 LoadMoreHandler.loadMore()，
 * 加载结束由调用方调用 loadMoreComplete(hasMore)，hasMore 为 false 时不再触发。
 */
public class PtrFrameLayout extends ViewGroup {

    /** 加载更多回调 */
    public interface LoadMoreHandler {
        void loadMore();
    }

    /**
     * Status values in the order a pull usually passes through them; every change goes through
     * setStatus, which calls onStatusChanged.
     */
    protected static final byte STATUS_INIT = 1;
    protected static final byte STATUS_PREPARE = 2;
    protected static final byte STATUS_RELEASE_TO_REFRESH = 3;
    protected static final byte STATUS_LOADING = 4;
    protected static final byte STATUS_COMPLETE = 5;

    /** 手指移动距离与头部移动距离之比 */
    private static final float RESISTANCE = 1.7f;
    /**
     * Animation lengths in milliseconds: opening to the header height, and closing to zero.
     */
    private static final int DURATION_TO_REFRESH = 200;
    private static final int DURATION_TO_CLOSE = 300;

    private View headerView;
    private View contentView;
    /**
     * Created in ensureChildren rather than inflated, and shown only for load-more prompts.
     */
    private TextView footerView;

    private PtrHandler ptrHandler;
    private LoadMoreHandler loadMoreHandler;
    private boolean loadMoreEnable = false;
    /**
     * Default true: reaching the bottom loads at once, without a tap on the footer.
     */
    private boolean autoLoadMoreEnable = true;
    /**
     * Set only by loadMoreComplete; false blocks both automatic and tap-triggered loads until a
     * later loadMoreComplete(true).
     */
    private boolean hasMore = true;
    /**
     * True from startLoadMore until loadMoreComplete or disabling, which keeps loads from
     * overlapping.
     */
    private boolean loadingMore = false;
    /**
     * Starts at -1, so the first position seen (at least 0) counts as a move down.
     */
    private int lastScrollPosition = -1;
    private int lastScrollTop = 0;

    private byte status = STATUS_INIT;
    /** 头部与内容当前下移的像素 */
    private int offset = 0;
    /**
     * Unrounded pull distance. Accumulating it as a float keeps small moves from being lost to
     * rounding; a 1px move adds only about 0.59 after the resistance.
     */
    private float pullOffset = 0;

    private final int touchSlop;
    private float downY;
    private float lastY;
    /**
     * True only while a drag is treated as a pull; only then does moveTo update the status from
     * the offset.
     */
    private boolean pulling = false;

    private final Scroller scroller;
    /**
     * Steps the Scroller once per frame and applies its value through moveTo, reposting until
     * finished, then lets onScrollFinished settle the status.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                onScrollFinished();
            }
        }
    };

    /**
     * This listener and the layout listener below both rerun the load-more check: one on any
     * scroll in the window, one on every layout pass, such as after new items are added.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkLoadMore();
                }
            };

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkLoadMore();
                }
            };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Minimum downward travel, in pixels, before a drag can turn into a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * 设置头部 View（放在最底层，位于内容上方，随下拉露出）。
     */
    protected void setHeaderView(View header) {
        // Replacing the header with a different view removes the old one first; passing the same
        // view again keeps it.
        if (headerView != null && headerView != header) {
            removeView(headerView);
        }
        headerView = header;
        if (header.getParent() == null) {
            // Index 0 puts the header first among the children, so it is drawn beneath the content
            // and the footer.
            addView(header, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    private void ensureChildren() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The first child that is neither header nor footer becomes the content. Any
                // further children are still measured but are never laid out.
                if (child != headerView && child != footerView) {
                    contentView = child;
                    break;
                }
            }
        }
        if (footerView == null) {
            // Added last, so it draws over the content; its height is 40dp.
            footerView = createFooterView();
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            addView(footerView, new MarginLayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    private TextView createFooterView() {
        TextView footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.setTextColor(Color.GRAY);
        footer.setBackgroundColor(0xE6F5F5F5);
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非自动加载时，点击底部提示才加载
                if (!loadingMore && loadMoreEnable && hasMore && status != STATUS_LOADING) {
                    startLoadMore();
                }
            }
        });
        return footer;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        // Disabling clears an in-progress load flag and hides the footer; enabling shows nothing
        // until the next check.
        if (!enable) {
            loadingMore = false;
            hideFooter();
        }
    }

    /**
     * true：滚到底部自动加载；false：滚到底部显示“点击加载更多”，点击后加载。
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        this.autoLoadMoreEnable = enable;
    }

    /**
     * 一次加载更多结束。hasMore 为 false 表示没有更多数据，之后不再触发加载。
     */
    public void loadMoreComplete(boolean hasMore) {
        this.loadingMore = false;
        this.hasMore = hasMore;
        hideFooter();
    }

    public boolean isRefreshing() {
        return status == STATUS_LOADING;
    }

    /**
     * 不经手势直接开始刷新：头部展开并调用 onRefreshBegin。
     */
    public void autoRefresh() {
        // Ignored while a refresh is running or when no handler is set, because startRefresh calls
        // the handler directly.
        if (status == STATUS_LOADING || ptrHandler == null) {
            return;
        }
        startRefresh();
    }

    /**
     * 刷新结束，头部收起。
     */
    public void refreshComplete() {
        if (status != STATUS_LOADING) {
            return;
        }
        // COMPLETE is set even when the header is already closed, so subclasses see it and INIT
        // follows at once. Otherwise INIT comes from onScrollFinished once the close reaches 0.
        setStatus(STATUS_COMPLETE);
        if (offset == 0) {
            setStatus(STATUS_INIT);
        } else {
            animateTo(0, DURATION_TO_CLOSE);
        }
    }

    private void startRefresh() {
        // LOADING is set before the callback, so isRefreshing is already true inside
        // onRefreshBegin.
        setStatus(STATUS_LOADING);
        // Before the first measure pass the header height is 0, so nothing animates here and
        // onLayout opens the header instead.
        animateTo(getHeaderHeight(), DURATION_TO_REFRESH);
        ptrHandler.onRefreshBegin(this);
    }

    private void onScrollFinished() {
        // Only a finished close from COMPLETE returns to INIT; an opening that ends while LOADING
        // leaves the status alone.
        if (offset == 0 && status == STATUS_COMPLETE) {
            setStatus(STATUS_INIT);
        }
    }

    private int getHeaderHeight() {
        // Measured height, so 0 before the first measure pass; a zero height also prevents a
        // release from starting a refresh in dispatchTouchEvent.
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private void setStatus(byte newStatus) {
        // Repeated values are dropped, so onStatusChanged sees only real transitions.
        if (status != newStatus) {
            status = newStatus;
            onStatusChanged(newStatus);
        }
    }

    /**
     * 状态变化时调用，子类据此更新头部的提示。
     */
    protected void onStatusChanged(byte newStatus) {
    }

    private void animateTo(int to, int duration) {
        // Any running animation is stopped and its pending frame removed, so two animations never
        // step the offset at once.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        // Already at the target: nothing animates, but the finish step still runs so that COMPLETE
        // can settle to INIT.
        if (to == offset) {
            onScrollFinished();
            return;
        }
        // The Scroller animates y from the current offset to the target; for example, 120 to 0
        // over 300 ms gives dy of -120.
        scroller.startScroll(0, offset, 0, to - offset, duration);
        post(scrollRunnable);
    }

    private void moveTo(int to) {
        // Clamped at 0, so header and content never move above their resting place.
        if (to < 0) {
            to = 0;
        }
        int delta = to - offset;
        if (delta == 0) {
            return;
        }
        offset = to;
        if (headerView != null) {
            // Views are shifted by the difference instead of laid out again; onLayout places them
            // from the same offset, so both agree after a relayout.
            headerView.offsetTopAndBottom(delta);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(delta);
        }
        invalidate();
        if (pulling && status != STATUS_LOADING) {
            // While the finger is down, the status follows the offset. With a 150px header, 149
            // gives PREPARE and 150 gives RELEASE_TO_REFRESH. During an animation pulling is
            // false, so the status is left unchanged.
            setStatus(offset >= getHeaderHeight() ? STATUS_RELEASE_TO_REFRESH : STATUS_PREPARE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // When the handler, header or content is missing, every event goes straight to the
        // children.
        if (isEnabled() && ptrHandler != null && headerView != null && contentView != null) {
            float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = y;
                    lastY = y;
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pull starts only when the finger has moved down past the touch slop from
                    // the down point, no refresh is running, and the handler allows it. pullOffset
                    // starts from the current offset, so catching a closing header continues from
                    // where it is.
                    if (!pulling && status != STATUS_LOADING && y - downY > touchSlop
                            && ptrHandler.checkCanDoRefresh(this, contentView, headerView)) {
                        pulling = true;
                        lastY = y;
                        pullOffset = offset;
                        scroller.forceFinished(true);
                        removeCallbacks(scrollRunnable);
                        setStatus(STATUS_PREPARE);
                        // 内容不再接收这次手势
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (pulling) {
                        // Finger travel is divided by the resistance, so a 170px drag moves the
                        // header 100px. pullOffset never drops below 0, so dragging back up past
                        // the start just closes the header.
                        pullOffset = Math.max(0, pullOffset + (y - lastY) / RESISTANCE);
                        lastY = y;
                        moveTo(Math.round(pullOffset));
                        // The move is consumed here, so children see no moves during a pull.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        int headerHeight = getHeaderHeight();
                        // A refresh starts only on a real lift with the header measured and fully
                        // exposed; a cancel or a shorter pull closes back to 0.
                        if (action == MotionEvent.ACTION_UP && headerHeight > 0 && offset >= headerHeight) {
                            startRefresh();
                        } else {
                            // INIT is set before the close starts, so the header text resets as it
                            // begins to close.
                            setStatus(STATUS_INIT);
                            animateTo(0, DURATION_TO_CLOSE);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Events not consumed by a pull reach the children; afterwards, moves and lifts also
        // recheck load-more.
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            checkLoadMore();
        }
        return handled;
    }

    /**
     * 内容向下滚动、已离开顶部并到达底部时加载更多。只在滚动位置向下变化时触发，
     * 所以一次加载失败后不会在原地反复重试，需再次滚动。
     */
    private void checkLoadMore() {
        if (contentView == null) {
            return;
        }
        View target = findScrollTarget(contentView);
        // The position is recorded before the early returns, so the direction is measured against
        // the previous check even while loading is blocked.
        boolean movedDown = updateScrollPosition(target);
        if (!loadMoreEnable || !hasMore || loadingMore || status == STATUS_LOADING
                || loadMoreHandler == null) {
            return;
        }
        // The end means the target cannot scroll down but can scroll up. Content that fits without
        // scrolling never counts, so short content never triggers a load.
        boolean atEnd = !target.canScrollVertically(1) && target.canScrollVertically(-1);
        if (autoLoadMoreEnable) {
            if (atEnd && movedDown) {
                startLoadMore();
            }
        } else if (!atEnd) {
            hideFooter();
        } else if (footerView != null && footerView.getVisibility() != View.VISIBLE) {
            footerView.setText("点击加载更多");
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /** 记录滚动位置，返回与上次相比内容是否向下滚动了 */
    private boolean updateScrollPosition(View target) {
        int position;
        int top;
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            // Lists use the first visible index and its top edge; other views use position 0 and
            // the negated scrollY. For example, scrollY going from 0 to 40 gives top 0 then -40.
            position = list.getFirstVisiblePosition();
            top = list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0;
        } else {
            position = 0;
            top = -target.getScrollY();
        }
        // For example, going from position 3 with top -10 to position 3 with top -25, or to
        // position 4, counts as a move down; no change does not.
        boolean movedDown = position > lastScrollPosition || (position == lastScrollPosition && top < lastScrollTop);
        lastScrollPosition = position;
        lastScrollTop = top;
        return movedDown;
    }

    private void startLoadMore() {
        // Set before the callback, so a loadMoreComplete made synchronously inside loadMore is not
        // overwritten.
        loadingMore = true;
        if (footerView != null) {
            footerView.setText("正在加载...");
            footerView.setVisibility(View.VISIBLE);
        }
        loadMoreHandler.loadMore();
    }

    private void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 内容中真正滚动的 View：内容本身是列表或 ScrollView 时就是它，否则取其中第一个列表或 ScrollView，
     * 都没有时取内容本身。
     */
    static View findScrollTarget(View content) {
        if (content == null) {
            return null;
        }
        // Breadth-first, so a list or ScrollView at a shallower depth wins over a deeper one; the
        // result is null only when content is null.
        List<View> queue = new ArrayList<View>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (v instanceof AbsListView || v instanceof ScrollView) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so the tree's observer stops
        // calling this view once it is gone.
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        // Stops any animation, so no frame callback runs after detach.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Finds the content and creates the footer even when the view was built in code instead of
        // inflated.
        ensureChildren();
        int maxWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            if (child == contentView) {
                // Only the content's height sizes the container; header and footer are measured
                // but not counted.
                contentHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (status == STATUS_LOADING && offset == 0 && scroller.isFinished() && !pulling) {
            // autoRefresh 发生在第一次布局之前：头部直接展开
            offset = getHeaderHeight();
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null && headerView.getVisibility() != View.GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int h = headerView.getMeasuredHeight();
            int hl = left + lp.leftMargin;
            // The header's bottom edge sits at the content's top. At offset 0 a 150px header spans
            // -150..0, fully hidden above; at offset 150 it spans 0..150.
            int ht = top + lp.topMargin + offset - h;
            headerView.layout(hl, ht, hl + headerView.getMeasuredWidth(), ht + h);
        }
        if (contentView != null && contentView.getVisibility() != View.GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + offset;
            contentView.layout(cl, ct, cl + contentView.getMeasuredWidth(), ct + contentView.getMeasuredHeight());
        }
        if (footerView != null && footerView.getVisibility() != View.GONE) {
            // The footer is pinned to the bottom edge and does not move with the offset.
            int fb = getMeasuredHeight() - getPaddingBottom();
            footerView.layout(left, fb - footerView.getMeasuredHeight(), left + footerView.getMeasuredWidth(), fb);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only MarginLayoutParams are accepted, because measure and layout cast every child's
        // params to that type.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the container in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
