/*
 * Shows a box with the packet count and a countdown in the container, and removes it when the
 * countdown ends. update stores the packet, resets the countdown from its down time, creates the
 * text view if needed and starts a one-second tick. The tick decrements and redraws until zero,
 * then removes the view. The constructor passes the room's own packet to update, so a box can
 * appear as soon as the object is built.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;

/**
 * 直播间的宝箱（红包）：显示红包个数和开箱倒计时，倒计时结束宝箱打开后收起。房间进入时带的红包
 * （RoomInfo.redbag）立即显示，之后的红包由消息 71 经 update 送来。
 */
public class RedPacketController {
    private final Activity activity;
    private final FrameLayout container;
    private final RoomInfo roomInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView boxText;
    private RedPacket redPacket;
    /**
     * Seconds left, set by update and decremented by tick.
     */
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: down time 3 shows 3, the next two ticks show 2 and 1, and the third tick
            // removes the box.
            remaining--;
            if (remaining <= 0) {
                container.removeView(boxText);
                boxText = null;
                return;
            }
            showText();
            handler.postDelayed(this, 1000);
        }
    };

    public RedPacketController(Activity activity, FrameLayout container, RoomInfo roomInfo) {
        this.activity = activity;
        this.container = container;
        this.roomInfo = roomInfo;
        if (roomInfo != null && roomInfo.getRedbag() != null) {
            update(roomInfo.getRedbag());
        }
    }

    /** 新的红包：重新开始倒计时 */
    public void update(RedPacket packet) {
        if (packet == null || container == null) {
            return;
        }
        redPacket = packet;
        remaining = packet.getRedbag_downtime();
        // Dropping the pending tick first makes a new packet restart the countdown instead of
        // running two loops.
        handler.removeCallbacks(tick);
        // A zero or negative down time removes any box still showing and starts no countdown.
        if (remaining <= 0) {
            if (boxText != null) {
                container.removeView(boxText);
                boxText = null;
            }
            return;
        }
        if (boxText == null) {
            boxText = new TextView(activity);
            boxText.setTextColor(0xffffd200);
            boxText.setBackgroundColor(0xccd0021b);
            boxText.setGravity(Gravity.CENTER);
            int padding = CommonUtils.dip2px(activity, 4);
            boxText.setPadding(padding, padding, padding, padding);
            container.addView(boxText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showText();
        handler.postDelayed(tick, 1000);
    }

    private void showText() {
        // Reads redPacket and boxText, which update sets before the first call.
        boxText.setText("宝箱×" + redPacket.getRedbag_count() + "\n" + CommonUtils.formatTime(remaining));
    }
}
