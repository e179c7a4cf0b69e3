/*
 * GLSurfaceView that feeds every touch to a ScaleGestureDetector, and also to a GestureDetector
 * when no pinch is in progress. Taps and scale factors are passed to the optional PreviewListener.
 * With no listener set, gestures are not consumed and fall through to the default handling.
 */
package com.ixvavel.sixninexiu.track;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 推流摄像头预览画面：单击回调 onSingleTapUp（对焦），双指缩放回调 onZoomChanged(缩放系数)。
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    public interface PreviewListener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomChanged(float factor);
    }

    private PreviewListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public CameraPreviewFrameView(Context context) {
        this(context, null);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, which it
                // needs before it can report a tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The return value matters. true makes the detector measure the next factor from
                // this event, while false lets the change accumulate, so a second 5% stretch would
                // report about 1.10 instead of 1.05.
                return listener != null && listener.onZoomChanged(detector.getScaleFactor());
            }
        });
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, events go only to the scale detector.
        if (!scaleDetector.isInProgress()) {
            handled = gestureDetector.onTouchEvent(event) || handled;
        }
        return handled || super.onTouchEvent(event);
    }
}
