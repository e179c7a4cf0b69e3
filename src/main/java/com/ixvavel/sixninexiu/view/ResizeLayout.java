/*
 * Infers soft keyboard visibility from height changes of this layout. onSizeChanged keeps the
 * tallest height seen at the current width as the keyboard-free height, and any shortfall larger
 * than 100 dp counts as the keyboard height. When that height changes, the matching callback is
 * posted to run after the current layout pass.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 根布局（窗口 adjustResize）：软键盘弹出时本布局变矮，据此回调键盘的显示和隐藏。
 */
public class ResizeLayout extends RelativeLayout {

    public interface KeyboardListener {
        /** 键盘开始弹出 */
        void onKeyboardShowing();

        /** 键盘已显示，height 为键盘占去的高度（像素） */
        void onKeyboardShown(int height);

        /** 键盘已收起 */
        void onKeyboardHidden();
    }

    private KeyboardListener keyboardListener;
    private int fullHeight = 0;
    private int keyboardHeight = 0;
    /**
     * 100 dp in pixels; smaller shrinks are treated as no keyboard.
     */
    private final int threshold;

    public ResizeLayout(Context context) {
        this(context, null);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    }

    public void setOnKeyboardShowListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // 首次布局或横竖屏切换：重新记录不含键盘的高度
            fullHeight = h;
            keyboardHeight = 0;
            return;
        }
        // Growing taller raises the baseline, so a layout first measured with the keyboard up
        // corrects itself.
        if (h > fullHeight) {
            fullHeight = h;
        }
        // E.g. full 1800, now 1000, threshold 300 px at density 3: keyboard height 800; a drop
        // only to 1600 gives 0.
        final int newKeyboardHeight = fullHeight - h > threshold ? fullHeight - h : 0;
        if (newKeyboardHeight == keyboardHeight) {
            return;
        }
        // onKeyboardShowing fires only on the hidden-to-shown step; later size changes while shown
        // call just onKeyboardShown.
        final boolean wasShown = keyboardHeight > 0;
        keyboardHeight = newKeyboardHeight;
        // 回调里常会改变子 View 可见性，放到本次布局之后执行
        post(new Runnable() {
            @Override
            public void run() {
                if (keyboardListener == null) {
                    return;
                }
                if (newKeyboardHeight > 0) {
                    if (!wasShown) {
                        keyboardListener.onKeyboardShowing();
                    }
                    keyboardListener.onKeyboardShown(newKeyboardHeight);
                } else {
                    keyboardListener.onKeyboardHidden();
                }
            }
        });
    }
}
