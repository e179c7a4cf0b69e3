/*
 * Builds one TextView tab per adapter page inside a horizontally scrolling row and keeps the row
 * in step with a ViewPager. The inner listener records the scroll position and fraction. onDraw
 * uses them to slide the indicator between neighbouring tabs, and scrollToChild uses them to keep
 * the active tab near the centre, while onPageSelected restyles the tabs. Each event is then
 * forwarded to the optional delegate listener. The colour and size setters restyle the existing
 * tabs, while setShouldExpand rebuilds them.
 */
package com.ixvavel.sixninexiu.lib.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的一排文字标签。标签文字取自 PagerAdapter.getPageTitle；点击标签切换页面，
 * 页面滑动时下划线跟随移动，选中标签使用选中色和选中字号。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives every page event after this strip has processed it; it is set through
     * setOnPageChangeListener.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();

    private int tabCount;
    /**
     * currentPosition and currentPositionOffset follow the scroll: the page being left and the
     * fraction toward the next one. selectedPosition follows the selected page and drives tab
     * styling.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    private boolean shouldExpand = false;
    private int textSize;
    /**
     * 0 means there is no separate selected size, so updateTabStyles uses textSize for the
     * selected tab as well.
     */
    private int textSelectSize = 0;
    private int selectedTextColor = 0xFFFF4A6D;
    private int textColor = 0xFF666666;
    private int indicatorPadding = 0;
    private final int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private final int underlineHeight;
    private final int tabPadding;
    /**
     * The last x passed to scrollTo, kept so that a repeated target does not scroll again.
     */
    private int lastScrollX = 0;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the tab row at least as wide as the strip, so weighted tabs can fill it.
        setFillViewport(true);
        // As a ViewGroup this view would otherwise skip onDraw, and both the underline and the
        // indicator are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorHeight = dp(2);
        // Half a dp, rounded down but never below 1px; for example dp(1) is 1 on a low-density
        // screen, 1/2 is 0, and the result is raised to 1.
        underlineHeight = Math.max(1, dp(1) / 2);
        tabPadding = dp(12);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The pager must be non-null. The previous pager's listener is removed first, so a replaced
     * pager stops driving this strip.
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip has zero tabs and onDraw draws nothing.
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        // Posted so that the scroll runs after the new tabs have been laid out and have real left
        // positions.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab only asks the pager to change page; styling and indicator updates come
                // back through PageListener.
                pager.setCurrentItem(position);
            }
        });
        LinearLayout.LayoutParams params;
        // A weight of 1 with zero width splits the row evenly; otherwise each tab wraps its text
        // plus horizontal padding.
        if (shouldExpand) {
            params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
        }
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == selectedPosition;
                // Sizes are in pixels, hence COMPLEX_UNIT_PX; for example, with textSelectSize 48
                // and textSize 42, the selected tab gets 48px and the others 42px.
                int size = selected && textSelectSize > 0 ? textSelectSize : textSize;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                tab.setTextColor(selected ? selectedTextColor : textColor);
                tab.setSelected(selected);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int newScrollX = tab.getLeft() + offset;
        // The first tab at rest stays flush left; in every other case the tab is centred, for
        // example a 200px tab at left 600 in a 1000px strip scrolls to 600-400 = 200.
        if (position > 0 || offset > 0) {
            // 当前标签尽量居中
            newScrollX -= (getWidth() - tab.getWidth()) / 2;
        }
        // Skips the scroll when the target is unchanged, which happens on many successive scroll
        // events.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // 底部细线
        rectPaint.setColor(underlineColor);
        // The line spans the whole tab row rather than just the visible part, so it scrolls along
        // with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 当前标签下的指示线，滑动时向下一个标签插值
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates both edges: at offset 0.25, between a tab at 0..100 and one at 100..300,
        // the line runs from 25 to 150.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(selectedTextColor);
        // indicatorPadding pulls each end inward, and the indicator uses the selected text colour.
        canvas.drawRect(lineLeft + indicatorPadding, height - indicatorHeight,
                lineRight - indicatorPadding, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The fraction is turned into pixels of the current tab's width, so the scroll
                // target moves smoothly toward the next tab.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the pager's settled page and drops any
            // leftover fractional scroll.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // currentPosition is moved directly only when no scroll fraction is pending; otherwise
            // onPageScrolled keeps it in step with the motion.
            if (currentPositionOffset == 0f) {
                currentPosition = position;
            }
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * 选中与未选中标签的文字颜色（颜色资源 id）。
     */
    public void setTabTextColors(int selectedColorResId, int unselectedColorResId) {
        // Resources.getColor resolves resource ids, so these setters take ids rather than ARGB
        // values; existing tabs are restyled at once.
        this.selectedTextColor = getResources().getColor(selectedColorResId);
        this.textColor = getResources().getColor(unselectedColorResId);
        updateTabStyles();
        invalidate();
    }

    /** 未选中标签的字号，像素 */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /** 选中标签的字号，像素 */
    public void setTextSelectSize(int textSelectSizePx) {
        this.textSelectSize = textSelectSizePx;
        updateTabStyles();
    }

    /** true 时各标签平分宽度 */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Changing the layout params needs the tabs to be rebuilt; before a pager is attached, the
        // flag only applies to tabs created later.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** 指示线两端各向内缩进的像素 */
    public void setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        invalidate();
    }

    /** 底部细线颜色（颜色资源 id） */
    public void setUnderlineColor(int colorResId) {
        // Also takes a colour resource id, which is resolved immediately.
        this.underlineColor = getResources().getColor(colorResId);
        invalidate();
    }
}
