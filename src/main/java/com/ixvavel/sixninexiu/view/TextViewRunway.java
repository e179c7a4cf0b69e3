/*
 * Plays queued text one item at a time, scrolling each across a single-line TextView from just
 * past the right edge until it has fully left on the left. addRunwayMessage appends and starts
 * playback only when idle; each animation's end resets the scroll and pulls the next item, and an
 * empty queue clears the text and hides the view. Detaching drops the queue and stops the current
 * animation.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.common.util.FaceHost;

import java.util.LinkedList;

/**
 * 跑道（滚屏）文字：消息依次从右向左横穿一遍，排队播放；队列播完后本视图隐藏（INVISIBLE），
 * 加入新消息时由调用方设为可见。
 */
public class TextViewRunway extends TextView {

    /** 每秒移动的距离，dp */
    private static final int SPEED_DP = 90;

    private final LinkedList<CharSequence> queue = new LinkedList<CharSequence>();
    /**
     * True while an animation chain is active; it keeps addRunwayMessage from starting a second
     * chain.
     */
    private boolean running = false;
    private ValueAnimator animator;
    private FaceHost baseInterface;

    public TextViewRunway(Context context) {
        this(context, null);
    }

    public TextViewRunway(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setBaseInterface(FaceHost baseInterface) {
        this.baseInterface = baseInterface;
    }

    /**
     * 加入一条滚屏消息，前面的消息播完后播放。
     */
    public void addRunwayMessage(SpannableStringBuilder builder, ChatMessage message) {
        queue.add(builder);
        if (!running) {
            showNext();
        }
    }

    private void showNext() {
        final CharSequence next = queue.poll();
        if (next == null) {
            running = false;
            setText("");
            setVisibility(INVISIBLE);
            return;
        }
        running = true;
        setText(next);
        // Width is 0 before the first layout, and the scroll distance needs the real width.
        if (getWidth() == 0) {
            // 还未布局：布局后再开始
            post(new Runnable() {
                @Override
                public void run() {
                    scrollAcross(next);
                }
            });
        } else {
            scrollAcross(next);
        }
    }

    private void scrollAcross(CharSequence text) {
        int viewWidth = Math.max(getWidth(), 1);
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, getPaint()));
        // The text travels the view width to enter fully and its own width to leave.
        int distance = viewWidth + textWidth;
        float density = getResources().getDisplayMetrics().density;
        // E.g. width 1080, text 920, density 3: 2000 px at 270 px/s lasts about 7407 ms; short
        // texts get at least 1000 ms.
        long duration = (long) (distance * 1000f / (SPEED_DP * density));
        // A negative scrollX pushes the text right, so -viewWidth starts it just off the right
        // edge and textWidth ends with it off the left.
        animator = ValueAnimator.ofInt(-viewWidth, textWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(Math.max(duration, 1000));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollTo(0, 0);
                showNext();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        queue.clear();
        if (animator != null) {
            // Listeners are removed before cancel, because cancel runs onAnimationEnd, which would
            // otherwise chain to showNext.
            animator.removeAllListeners();
            animator.cancel();
        }
        running = false;
    }
}
