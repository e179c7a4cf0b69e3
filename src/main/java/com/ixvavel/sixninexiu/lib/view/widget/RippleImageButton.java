/*
 * Draws a translucent circle that grows from the touch point on each press. onTouchEvent calls
 * startRipple on ACTION_DOWN, the animator writes rippleRadius and invalidates, and onDraw paints
 * the circle over the normal button image. rippleX, rippleY and rippleRadius are shared between
 * the animator and onDraw.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 按下时从触点扩散一圈水波的 ImageButton。
 */
public class RippleImageButton extends ImageButton {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private ValueAnimator rippleAnimator;

    public RippleImageButton(Context context) {
        this(context, null);
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ripplePaint.setColor(0x33000000);
        ripplePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an enabled button ripples, and the event still goes to super, so clicks and the
        // pressed state work as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        rippleX = x;
        rippleY = y;
        // A new press stops the running ripple so that two animators never write rippleRadius at
        // once.
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
        // The radius grows to the farthest corner so the circle covers the whole button at the
        // end; on a 100×40 button touched at (20, 10) that is hypot(80, 30) ≈ 85.4.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        rippleAnimator.setDuration(300);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleRadius = (Float) animation.getAnimatedValue();
                // On the last frame the radius is reset to 0, so onDraw stops painting and the
                // full-size circle does not stay on the button.
                if (animation.getAnimatedFraction() >= 1f) {
                    rippleRadius = 0f;
                }
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRadius > 0f) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
