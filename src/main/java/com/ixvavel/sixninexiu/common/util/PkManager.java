/*
 * Draws the PK state as a text bar added at the top of the anchor info view: a countdown ticking
 * once a second plus each side's score. showPk clears the scores, sets running and starts the
 * countdown. updateTimer corrects the countdown, updatePrice records a score, and stop or reset
 * end the display. The running flag gates both the redraw and the rescheduling, so timer or score
 * calls after stop do not bring the text back. Timer work is posted to a handler on the main
 * looper, so the bar is touched on the UI thread.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.bean.PKData;
import com.ixvavel.sixninexiu.bean.RoomInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 直播间的 PK 条：PK 开始（消息 94）后在主播信息区显示倒计时（消息 95 校准）和双方票数（消息 96），
 * PK 结束时收起。
 */
public class PkManager {
    private final Activity activity;
    private final View anchorInfoView;
    private final FaceHost host;
    private final RoomInfo roomInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Score per anchor uid, kept in the order each uid first arrived.
     */
    private final Map<String, Long> prices = new LinkedHashMap<String, Long>();
    private TextView barText;
    private int remaining;
    private boolean running = false;

    /**
     * Decrements without going below zero, redraws, and posts itself again only while time
     * remains. At zero the last redraw shows the final time and the loop ends.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                remaining--;
            }
            showBar();
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PkManager(Activity activity, View anchorInfoView, FaceHost host, RoomInfo roomInfo) {
        this.activity = activity;
        this.anchorInfoView = anchorInfoView;
        this.host = host;
        this.roomInfo = roomInfo;
    }

    /** PK 开始 */
    public void showPk(PKData data) {
        prices.clear();
        running = true;
        // The bar is created once, and only when the anchor view is a ViewGroup. Otherwise barText
        // stays null and every redraw returns early.
        if (barText == null && anchorInfoView instanceof ViewGroup) {
            barText = new TextView(activity);
            barText.setTextColor(0xffffffff);
            barText.setBackgroundColor(0x99000000);
            barText.setGravity(Gravity.CENTER);
            ((ViewGroup) anchorInfoView).addView(barText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (barText != null) {
            barText.setVisibility(View.VISIBLE);
        }
        // Missing data starts a zero countdown, so no tick is posted.
        updateTimer(data == null ? 0 : data.getRemaintime());
    }

    /** 剩余秒数 */
    public void updateTimer(int seconds) {
        remaining = seconds;
        // Dropping any pending tick first keeps a single countdown loop when the time is corrected
        // partway through.
        handler.removeCallbacks(tick);
        showBar();
        if (running && remaining > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    /** 一方主播的票数 */
    public void updatePrice(String anchorUid, long price) {
        prices.put(anchorUid, price);
        showBar();
    }

    private void showBar() {
        if (barText == null || !running) {
            return;
        }
        // Keys equal to the room's own anchor uid count as this side, and every other key counts
        // as the opponent; with several other keys, the last in insertion order wins. Example:
        // {own→120, x→80} shows 120 : 80. With null room info, own is empty and every entry counts
        // as the opponent.
        String own = roomInfo == null ? "" : String.valueOf(roomInfo.getArtistuid());
        long ownPrice = 0;
        long otherPrice = 0;
        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            if (entry.getKey().equals(own)) {
                ownPrice = entry.getValue();
            } else {
                otherPrice = entry.getValue();
            }
        }
        barText.setText("PK " + CommonUtils.formatTime(remaining) + "  本方 " + ownPrice + " : " + otherPrice + " 对方");
    }

    /**
     * Only stops the countdown; the bar stays visible and running stays set.
     */
    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    /** PK 结束 */
    public void stop() {
        stopTimer();
        running = false;
        if (barText != null) {
            barText.setVisibility(View.GONE);
        }
    }

    /** 回到没有 PK 的状态 */
    public void reset() {
        // Also drops the stored scores and remaining time, which stop keeps.
        stop();
        prices.clear();
        remaining = 0;
    }
}
