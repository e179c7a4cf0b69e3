/*
 * Drives a MagicIndicator without a ViewPager by replaying each page change as a short animation.
 * handlePageSelected first sends the selection and a settling state. It then feeds each animated
 * fractional position to onPageScrolled as a whole page plus an offset, and at the end pins the
 * exact page and reports idle. lastSelectedIndex is the only record of where the indicator sits.
 */
package com.ixvavel.sixninexiu.lib.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 不跟随 ViewPager 滑动时使用：每次选中新页面，指示器从上一页动画移动到新页。
 */
public class FragmentContainerHelper {

    /**
     * These match ViewPager's SCROLL_STATE_IDLE and SCROLL_STATE_SETTLING values.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final MagicIndicator magicIndicator;
    private int lastSelectedIndex = 0;
    private int duration = 150;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator scrollAnimator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    public void handlePageSelected(final int selectedIndex) {
        if (selectedIndex == lastSelectedIndex) {
            return;
        }
        // A running animation is cancelled so that two animators do not feed positions at once;
        // cancel also runs the old animation's end listener before the new one starts.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // from is the previous target index, not wherever a cancelled animation had reached.
        int from = lastSelectedIndex;
        lastSelectedIndex = selectedIndex;
        magicIndicator.onPageSelected(selectedIndex);
        magicIndicator.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
        scrollAnimator = ValueAnimator.ofFloat(from, selectedIndex);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(interpolator);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Splits the value into page and fraction: 2.4 becomes page 2 with offset 0.4, and
                // going backwards from 3 to 1, the value 1.7 gives page 1 with offset 0.7.
                int position = (int) Math.floor(value);
                magicIndicator.onPageScrolled(position, value - position, 0);
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishes at the selected page with offset 0, whether the animation completed or
                // was cancelled.
                magicIndicator.onPageScrolled(selectedIndex, 0f, 0);
                magicIndicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        });
        scrollAnimator.start();
    }
}
