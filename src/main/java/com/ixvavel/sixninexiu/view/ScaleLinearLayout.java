/*
 * Scales itself to 90% over 100 ms on press and back to full size on release or cancel, and treats
 * a release inside its bounds as a click that also reaches OnItemClickListener with this view as
 * argument.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 按下时缩小、抬起时恢复的条目布局，点击时回调 OnItemClickListener.onItemClick(本视图)。
 */
public class ScaleLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View childView);
    }

    private static final float PRESSED_SCALE = 0.9f;
    private static final int DURATION = 100;

    private OnItemClickListener onItemClickListener;

    public ScaleLinearLayout(Context context) {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                // Every action returns true, so this view receives the whole gesture including the
                // up event.
                return true;
            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                // Event coordinates are local, so this checks that the finger lifted within the
                // view; lifting outside shrinks back without a click.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any ordinary OnClickListener first; the item listener then runs
        // and the click counts as handled.
        boolean handled = super.performClick();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this);
            return true;
        }
        return handled;
    }
}
