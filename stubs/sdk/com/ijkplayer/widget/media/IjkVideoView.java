// Stand-in for the ijkplayer video view (a renderer): fetches and draws nothing, and reports
// playing (rendering start) and completion to the app's listeners on the main looper.
package com.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    /** Length of every stream in ms, set by a run or test; below 0 (default) a stream is live and never ends. */
    private static volatile long streamLengthMs = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private final View renderView;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private String path;
    private boolean playing;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new View(context);
        renderView.setBackgroundColor(Color.BLACK);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setStreamLength(long lengthMs) {
        streamLengthMs = lengthMs;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
    }

    /** Starts the stream set by setVideoPath: on the main looper it plays, then ends after the stream length. */
    public void start() {
        if (path == null || playing) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = true;
                if (onInfoListener != null) {
                    onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                long length = streamLengthMs;
                if (length >= 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playing = false;
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(player);
                            }
                        }
                    }, length);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            path = null;
        }
    }

    public void setVisibleRenderView(boolean visible) {
        renderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Left and right volume (0 silent, 1 full); nothing is heard. */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
