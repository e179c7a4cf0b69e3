/*
 * Floats hearts up from the bottom centre of the layout. Each addHeart() call adds a new ImageView
 * that shows a HeartDrawable in a random colour. A ValueAnimator then moves that view along a
 * random cubic Bézier curve, using BezierEvaluator for the position, from the bottom middle to a
 * random point on the top edge. Over the 3-second run the heart fades out and quickly grows to
 * full size, and the view is removed when its animation ends. Calls are independent, so several
 * hearts can be in flight at once, each with its own view and animator.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 点赞飘心：addHeart() 从底部中间放出一颗随机颜色的心，沿一条随机曲线向上飘并渐隐。
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] HEART_COLORS = {0xFFFF5C8A, 0xFFFFB300, 0xFF4FC3F7, 0xFF81C784, 0xFFBA68C8};

    private final Random random = new Random();
    /**
     * Side length in pixels of each heart view, set once from 26dp; it also keeps the start and
     * end points inside the layout.
     */
    private final int heartSize;

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        heartSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(new HeartDrawable(HEART_COLORS[random.nextInt(HEART_COLORS.length)]));
        LayoutParams lp = new LayoutParams(heartSize, heartSize);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // The layout rules only place the heart for its first layout pass; once the animator runs,
        // setX and setY position it directly.
        addView(heart, lp);

        // getWidth() and getHeight() are 0 before the layout is measured, and Random.nextInt
        // throws on a bound of 0 or less, so the Math.max(1, …) guards below keep every bound
        // positive.
        int width = getWidth();
        int height = getHeight();
        PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        // End x keeps the whole heart inside the width: with width 300 and heartSize 78 it falls
        // in 0..221, and end y 0 is the top edge.
        PointF end = new PointF(random.nextInt(Math.max(1, width - heartSize)), 0);
        // The control points sit at three quarters and one quarter of the height with random x, so
        // each path sways differently on the way up.
        PointF control1 = new PointF(random.nextInt(Math.max(1, width)), height * 3 / 4f);
        PointF control2 = new PointF(random.nextInt(Math.max(1, width)), height / 4f);

        // The evaluator carries this heart's control points and the animator supplies start and
        // end, so each heart needs its own evaluator.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.setDuration(3000);
        // With a linear interpolator the Bézier parameter t equals the elapsed fraction of the
        // 3000 ms.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                heart.setX(p.x);
                heart.setY(p.y);
                // Alpha falls linearly from 1 to 0, so at 1.5 s the heart is half transparent.
                heart.setAlpha(1f - fraction);
                // Scale starts at 0.4 and reaches 1 when fraction is 0.15 (0.4 + 0.15 × 4), about
                // 450 ms in, and stays at 1 after that.
                float scale = Math.min(1f, 0.4f + fraction * 4f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the finished view keeps old hearts from piling up as children of the
                // layout.
                removeView(heart);
            }
        });
        animator.start();
    }

    /** 三阶贝塞尔曲线 */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        /**
         * These points stay fixed for one heart; only t, start and end come in through evaluate.
         */
        private final PointF control1;
        private final PointF control2;

        BezierEvaluator(PointF control1, PointF control2) {
            this.control1 = control1;
            this.control2 = control2;
        }

        @Override
        public PointF evaluate(float t, PointF start, PointF end) {
            // Cubic Bézier in Bernstein form: at t = 0 the result equals start and at t = 1 it
            // equals end, while the control points pull the curve without lying on it.
            float u = 1 - t;
            float x = u * u * u * start.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
            float y = u * u * u * start.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
            return new PointF(x, y);
        }
    }

    /** 纯色的心形 */
    private static class HeartDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartDrawable(int color) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas) {
            // All geometry is taken from getBounds(), so the shape scales to whatever bounds the
            // drawable is given.
            float w = getBounds().width();
            float h = getBounds().height();
            float left = getBounds().left;
            float top = getBounds().top;
            // The path object is reused across draws, so it must be reset, or each draw would
            // append another outline.
            path.reset();
            path.moveTo(left + w / 2f, top + h * 0.9f);
            // The first curve runs from the bottom tip at 90% of the height up the left side to
            // the notch at 28%, and control points past the left and top edges round out the lobe.
            // The second curve mirrors it on the right, back to the tip.
            path.cubicTo(left - w * 0.1f, top + h * 0.45f, left + w * 0.2f, top - h * 0.05f, left + w / 2f, top + h * 0.28f);
            path.cubicTo(left + w * 0.8f, top - h * 0.05f, left + w * 1.1f, top + h * 0.45f, left + w / 2f, top + h * 0.9f);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the heart is painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
