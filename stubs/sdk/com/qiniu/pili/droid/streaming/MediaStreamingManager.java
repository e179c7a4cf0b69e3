// Stand-in for Qiniu PILI streaming's camera + RTMP publisher (a renderer and a device): keeps the
// settings it is given, reports its state changes, publishes nothing; records the publish URL.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.net.URI;

public class MediaStreamingManager {

    private static volatile String lastPublishUrl;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AspectFrameLayout previewLayout;
    private final GLSurfaceView previewView;
    private AVCodecType codecType;
    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback streamStatusCallback;

    private boolean prepared;
    private boolean destroyed;
    private int cameraIndex = -1;
    private boolean streaming;
    private long streamingSince;

    private final Runnable statusReport = new Runnable() {
        @Override
        public void run() {
            StreamStatusCallback callback;
            long since;
            int interval;
            synchronized (MediaStreamingManager.this) {
                if (!streaming) {
                    return;
                }
                callback = streamStatusCallback;
                since = streamingSince;
                interval = statusIntervalMs();
            }
            if (callback != null) {
                callback.notifyStreamStatusChanged(
                        new StreamingProfile.StreamStatus(0, SystemClock.uptimeMillis() - since));
            }
            if (interval > 0) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public MediaStreamingManager(Context context, AspectFrameLayout previewLayout, GLSurfaceView previewView,
            AVCodecType codecType) {
        this.previewLayout = previewLayout;
        this.previewView = previewView;
        this.codecType = codecType;
    }

    /** The URL the last startStreaming was asked to publish to (null before any). */
    public static String getLastPublishUrl() {
        return lastPublishUrl;
    }

    /** watermarkSetting: no watermark is drawn (callers pass null). */
    public synchronized void prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
            Object watermarkSetting, StreamingProfile profile) {
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.profile = profile;
        prepared = true;
    }

    public synchronized void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * In this stub the callback is only stored and never called, unlike the PILI SDK, which calls
     * it as its preview surface is created, changed, drawn and destroyed.
     */
    public synchronized void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
    }

    /**
     * In this stub the listener is only stored and never called, unlike the PILI SDK, which calls
     * it when streaming has to restart or audio recording fails.
     */
    public synchronized void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public synchronized void setStreamStatusCallback(StreamStatusCallback callback) {
        streamStatusCallback = callback;
    }

    /** Opens the camera the setting asks for: PREPARING, then READY, or OPEN_CAMERA_FAIL. */
    public synchronized void resume() {
        if (!prepared || destroyed || cameraIndex >= 0) {
            return;
        }
        report(StreamingState.PREPARING, null);
        // Here resume only looks up the device's camera index and reports READY. No camera is
        // opened and nothing is drawn into the preview view, unlike the PILI SDK, which opens the
        // camera and shows its preview.
        int index = cameraSetting == null ? -1 : CameraStreamingSetting.cameraIndexOf(cameraSetting.cameraFacingId);
        if (index < 0) {
            report(StreamingState.OPEN_CAMERA_FAIL, null);
            return;
        }
        cameraIndex = index;
        report(StreamingState.READY, null);
    }

    /** Stops any streaming and closes the camera. */
    public synchronized void pause() {
        streaming = false;
        cameraIndex = -1;
        handler.removeCallbacks(statusReport);
    }

    public synchronized void destroy() {
        pause();
        destroyed = true;
        stateListener = null;
        surfaceTextureCallback = null;
        sessionListener = null;
        streamStatusCallback = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Starts publishing to the profile's URL: CONNECTING then STREAMING; the frames go nowhere. */
    public synchronized boolean startStreaming() {
        if (destroyed || profile == null) {
            return false;
        }
        String url = profile.publishUrl;
        lastPublishUrl = url;
        if (cameraIndex < 0) {
            return false;
        }
        if (streaming) {
            return true;
        }
        if (!isRtmpUrl(url)) {
            report(StreamingState.INVALID_STREAMING_URL, null);
            return false;
        }
        streaming = true;
        streamingSince = SystemClock.uptimeMillis();
        report(StreamingState.CONNECTING, null);
        report(StreamingState.STREAMING, null);
        if (statusIntervalMs() > 0) {
            handler.postDelayed(statusReport, statusIntervalMs());
        }
        return true;
    }

    /** Stops publishing; the camera stays open. */
    public synchronized boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        handler.removeCallbacks(statusReport);
        return true;
    }

    /** Touch focus at a preview point: the stand-in camera has nothing to focus. */
    public void doSingleTapUp(int x, int y) {
    }

    public synchronized void updateEncodingType(AVCodecType codecType) {
        this.codecType = codecType;
    }

    public synchronized void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE filter) {
        if (cameraSetting != null) {
            cameraSetting.setVideoFilter(filter);
        }
    }

    public synchronized void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
        if (cameraSetting != null) {
            cameraSetting.setFaceBeautySetting(setting);
        }
    }

    /** Switches to the device's camera of that facing; reports CAMERA_SWITCHED with its index. */
    public synchronized boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        if (cameraIndex < 0 || cameraSetting == null) {
            return false;
        }
        int index = CameraStreamingSetting.cameraIndexOf(facingId);
        if (index < 0) {
            return false;
        }
        cameraSetting.setCameraFacingId(facingId);
        cameraIndex = index;
        report(StreamingState.CAMERA_SWITCHED, Integer.valueOf(index));
        return true;
    }

    private static boolean isRtmpUrl(String url) {
        if (url == null) {
            return false;
        }
        URI uri = URI.create(url);
        return "rtmp".equals(uri.getScheme()) && uri.getHost() != null;
    }

    /** Status report interval from the profile's StreamStatusConfig; 0: no reports. */
    private int statusIntervalMs() {
        StreamingProfile.StreamStatusConfig config = profile == null ? null : profile.streamStatusConfig;
        return config == null || config.intervalSeconds <= 0 ? 0 : config.intervalSeconds * 1000;
    }

    /** Tells the state listener on the main thread, in the order the states happened. */
    private void report(final StreamingState state, final Object extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StreamingStateChangedListener listener;
                synchronized (MediaStreamingManager.this) {
                    listener = stateListener;
                }
                if (listener != null) {
                    listener.onStateChanged(state, extra);
                }
            }
        });
    }
}
