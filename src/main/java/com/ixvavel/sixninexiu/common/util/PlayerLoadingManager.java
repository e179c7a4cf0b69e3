/*
 * Puts a text placeholder where the stub sits and toggles its visibility. The first show creates
 * the TextView, removes the stub and inserts the view at the stub's index with the stub's layout
 * params. Later calls only change visibility. The text is fixed at construction from the play
 * flag.
 */
package com.ixvavel.sixninexiu.common.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 播放器出图前的占位：主播在播时为"正在加载"，未开播时为"主播暂未开播"。占位放在 ViewStub 的位置上。
 */
public class PlayerLoadingManager {
    private final FaceHost host;
    private final ViewStub stub;
    private final boolean playing;
    private TextView loadingView;

    /**
     * @param isPlay "1" 为主播在播
     */
    public PlayerLoadingManager(FaceHost host, ViewStub stub, String isPlay) {
        this.host = host;
        this.stub = stub;
        // Only the exact string "1" counts as live; null or any other value gives the not-live
        // text.
        this.playing = "1".equals(isPlay);
    }

    public void show() {
        if (loadingView == null) {
            ViewGroup parent = stub == null ? null : (ViewGroup) stub.getParent();
            // Without a parent or a host activity, nothing is created and a later show can try
            // again. Once the placeholder exists, this branch is skipped.
            if (parent == null || host.getHostActivity() == null) {
                return;
            }
            loadingView = new TextView(host.getHostActivity());
            loadingView.setBackgroundColor(0xff2b2b3a);
            loadingView.setTextColor(0xffffffff);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.setText(playing ? "正在加载…" : "主播暂未开播");
            // The index is read before the stub is removed so the placeholder takes the same slot
            // in the parent.
            int index = parent.indexOfChild(stub);
            parent.removeView(stub);
            // The stub's own params are reused, with a match-parent FrameLayout fallback when it
            // has none.
            ViewGroup.LayoutParams params = stub.getLayoutParams() != null ? stub.getLayoutParams()
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(loadingView, index, params);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
