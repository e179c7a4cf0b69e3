/*
 * Lays out a horizontally scrolling row of adapter-made titles over a full-size layer that holds
 * the adapter's indicator, and passes page events out to both. init rebuilds everything from the
 * adapter. It runs when the navigator is attached to a MagicIndicator, and again on each later
 * setAdapter; before attachment only the adapter is stored. onPageSelected restyles the titles and
 * then calls onPageScrolled with offset 0, so a selection also moves the indicator and scrolls the
 * row.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用导航：一排可横向滚动的标题，下面是指示器。标题和指示器由 CommonNavigatorAdapter 提供。
 * 放进 MagicIndicator（setNavigator）后才生成标题。
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    /**
     * titles and titleViews are filled together in init and hold the same objects in page order,
     * one typed for callbacks and one as Views. Only adapter results that are Views are added, so
     * they can be shorter than adapter.getCount().
     */
    private final List<IPagerTitleView> titles = new ArrayList<IPagerTitleView>();
    private final List<View> titleViews = new ArrayList<View>();
    private int currentIndex = 0;
    /**
     * The previous position plus offset, compared on the next event to tell the scroll direction.
     */
    private float lastScrollPosition = 0;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        // scrollView is only assigned by init, so a non-null value means the navigator is already
        // attached and must rebuild now.
        if (scrollView != null) {
            init();
        }
    }

    /**
     * 放标题的 LinearLayout；setNavigator 之后才有。
     */
    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    /** MagicIndicator.setNavigator 时调用 */
    public void onAttachToMagicIndicator() {
        init();
    }

    private void init() {
        // Old views and lists are cleared first, so a repeated init does not duplicate titles.
        removeAllViews();
        titles.clear();
        titleViews.clear();
        Context context = getContext();

        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(context);
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // The indicator layer is added before the titles, so the FrameLayout draws the titles on
        // top of it.
        indicatorContainer = new FrameLayout(context);
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (title instanceof View) {
                View view = (View) title;
                titles.add(title);
                titleViews.add(view);
                titleContainer.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The indicator gets the same list object that init fills, so it reads the current
            // title positions at draw time.
            indicator.onPositionDataProvide(titleViews);
        }
        // Keeps the remembered page valid when the new adapter has fewer titles; for example,
        // index 4 with 3 titles resets to 0.
        if (currentIndex >= titles.size()) {
            currentIndex = 0;
        }
        onPageSelected(currentIndex);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        float scrollPosition = position + positionOffset;
        // Direction comes from comparing with the last call: 1.2 after 1.5 means right to left,
        // giving false.
        boolean leftToRight = scrollPosition >= lastScrollPosition;
        lastScrollPosition = scrollPosition;
        for (int i = 0; i < count; i++) {
            // The page at position is leaving by positionOffset and position+1 is entering by the
            // same amount, while every other title is reported as fully left; at position 1 and
            // offset 0.3, title 1 leaves by 0.3 and title 2 enters by 0.3.
            if (i == position) {
                titles.get(i).onLeave(i, count, positionOffset, leftToRight);
            } else if (i == position + 1) {
                titles.get(i).onEnter(i, count, positionOffset, leftToRight);
            } else {
                titles.get(i).onLeave(i, count, 1f, leftToRight);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle(position, positionOffset);
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // Offset 0 makes the titles, the indicator and the scroll all settle on the selected page.
        onPageScrolled(position, 0f, 0);
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * 标题排不下时，让当前标题居中显示。
     */
    private void scrollToTitle(int position, float positionOffset) {
        // Centring needs the scroll view's width, so nothing scrolls before layout.
        if (scrollView == null || titleViews.isEmpty() || scrollView.getWidth() == 0) {
            return;
        }
        int count = titleViews.size();
        // Clamping lets the last page use itself as next, so no index goes out of range.
        View current = titleViews.get(Math.max(0, Math.min(position, count - 1)));
        View next = titleViews.get(Math.max(0, Math.min(position + 1, count - 1)));
        float currentCenter = (current.getLeft() + current.getRight()) / 2f;
        float nextCenter = (next.getLeft() + next.getRight()) / 2f;
        float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
        // With centres 50 and 150 at offset 0.5 the centre is 100; in a 400px view the target is
        // -100, which HorizontalScrollView clamps to 0.
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }
}
