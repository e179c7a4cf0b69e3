/*
 * Builds each comment as a rounded row of avatar plus name and content text, puts it on the next
 * of three lanes in round-robin order, and animates it from the right edge to fully off the left
 * over 7 seconds before removing it. Running animators are tracked so clearDanmu can stop them and
 * remove all rows together. prepare and reset both clear and accept new items; release clears and
 * makes addDanmu ignore items until prepare or reset.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹幕层：addDanmu 加入的弹幕（头像 + 昵称 + 内容）在几条固定行中从右向左飘过。
 * prepare()/reset() 清空并开始接收，release() 清空并停止接收。
 */
public class XCDanmuView extends RelativeLayout {

    private static final int LANE_COUNT = 3;
    private static final int DURATION = 7000;

    /**
     * Only animators still running; each removes itself when it ends.
     */
    private final List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
    /**
     * Lane for the next item, cycling 0, 1, 2 and restarting at 0 after a clear.
     */
    private int nextLane = 0;
    private boolean released = false;

    public XCDanmuView(Context context) {
        super(context);
    }

    public XCDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCDanmuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 进入房间时调用：清空并开始显示弹幕 */
    public void prepare() {
        clearDanmu();
        released = false;
    }

    /** 清空屏上弹幕，继续接收 */
    public void reset() {
        clearDanmu();
        released = false;
    }

    /** 离开房间时调用：清空并不再显示 */
    public void release() {
        clearDanmu();
        released = true;
    }

    private void clearDanmu() {
        // Listeners go first so cancelling does not run the end handler, which would change the
        // list and remove rows one by one; removeAllViews then clears them at once.
        for (ObjectAnimator animator : new ArrayList<ObjectAnimator>(animators)) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
        removeAllViews();
        nextLane = 0;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void addDanmu(DanmuItem item) {
        if (released || item == null) {
            return;
        }
        Context context = getContext();
        LinearLayout danmu = new LinearLayout(context);
        danmu.setOrientation(LinearLayout.HORIZONTAL);
        danmu.setGravity(Gravity.CENTER_VERTICAL);
        danmu.setPadding(dp(2), dp(2), dp(10), dp(2));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        background.setCornerRadius(dp(15));
        danmu.setBackground(background);

        CircularImageView avatar = new CircularImageView(context);
        danmu.addView(avatar, new LinearLayout.LayoutParams(dp(26), dp(26)));
        if (!TextUtils.isEmpty(item.posterAvatarUrl)) {
            ImageLoader.getInstance().displayImage(item.posterAvatarUrl, avatar);
        }

        TextView text = new TextView(context);
        text.setSingleLine(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(Color.WHITE);
        // Null fields become empty text, so a missing name still shows the colon and the content.
        String name = item.posterName == null ? "" : item.posterName;
        String content = item.postContent == null ? "" : item.postContent;
        text.setText(name + "：" + content);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(5);
        danmu.addView(text, textParams);

        int lane = nextLane;
        nextLane = (nextLane + 1) % LANE_COUNT;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(30));
        // Rows are 30 dp tall and lanes 36 dp apart: lane 0 at top 0, lane 1 at 36 dp, lane 2 at
        // 72 dp, leaving 6 dp gaps.
        params.topMargin = lane * dp(36);
        addView(danmu, params);

        // The new row is not laid out yet, so it is measured here with unlimited width to get the
        // full width the animation must clear.
        danmu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(dp(30), MeasureSpec.EXACTLY));
        // Before this layer has a width, the screen width is used as the start position.
        int parentWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final View view = danmu;
        // The duration is fixed, so wider rows move faster: parent 1080 and row 400 cover 1480 px
        // in 7 s, about 211 px/s.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                parentWidth, -danmu.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finished rows drop out of both the tracking list and the layout.
                animators.remove(animator);
                removeView(view);
            }
        });
        animators.add(animator);
        animator.start();
    }
}
