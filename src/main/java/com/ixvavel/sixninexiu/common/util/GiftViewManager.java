/*
 * Shows incoming gift messages one after another in two on-screen slots. Messages are queued
 * through getQueue().enqueue, and showGiftTip posts a request that lets an idle slot take the next
 * one. All slot work runs on the main-thread handler. Each gift stays for three seconds. After
 * that the slot either adds a queued repeat (same sender, receiver and gift) to its count, or
 * moves on to a message that doesn't match the gift in the other slot. release drops pending
 * timers and empties the queue.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedList;

/**
 * 直播间左侧的两个送礼展示位：收到的礼物（消息 8）排队，依次在 1 号、2 号展示位显示"谁送谁什么×几个"，
 * 同一人连送同一礼物时在同一展示位累加。房间收到礼物后入队，再用 showGiftTip(3910) 让 1 号位、
 * showGiftTip(3911) 让 2 号位取下一个礼物。
 */
public class GiftViewManager {
    /** 1 号展示位取下一个礼物 */
    public static final int MSG_SLOT_FIRST = 3910;
    /** 2 号展示位取下一个礼物 */
    public static final int MSG_SLOT_SECOND = 3911;
    /** 一个礼物显示的时间 */
    private static final long SHOW_TIME = 3000;
    /**
     * Internal timer messages that end a slot's three-second display.
     */
    private static final int MSG_HIDE_FIRST = 3920;
    private static final int MSG_HIDE_SECOND = 3921;

    /** 送礼队列 */
    public static class GiftQueue {
        /**
         * Every access to this list goes through a synchronized method, so enqueuing from another
         * thread does not race the handler's polling.
         */
        private final LinkedList<ChatMessage> messages = new LinkedList<ChatMessage>();

        public synchronized void enqueue(ChatMessage msg) {
            messages.add(msg);
        }

        /** 连送的标识：同一人送同一人同一礼物 */
        public String describe(ChatMessage msg) {
            // Key example: sender 12 sending gift 5 to user 34 gives "12_34_5".
            return msg.getUid() + "_" + msg.getDstuid() + "_" + msg.getGid();
        }

        /**
         * Returns the oldest message whose key differs from except, or null when none does. A null
         * except takes the head.
         */
        synchronized ChatMessage poll(String except) {
            for (int i = 0; i < messages.size(); i++) {
                if (except == null || !except.equals(describe(messages.get(i)))) {
                    return messages.remove(i);
                }
            }
            return null;
        }

        /** 取出与 key 相同的一个（连送） */
        synchronized ChatMessage pollSame(String key) {
            // Searches from the oldest message, so repeats are merged in arrival order.
            for (int i = 0; i < messages.size(); i++) {
                if (key.equals(describe(messages.get(i)))) {
                    return messages.remove(i);
                }
            }
            return null;
        }

        synchronized void clear() {
            messages.clear();
        }
    }

    /** 1 号展示位正在显示 */
    public boolean firstSlotShowing = false;
    /** 2 号展示位正在显示 */
    public boolean secondSlotShowing = false;
    /** 1 号展示位正在显示的礼物（连送标识） */
    public String lastTarget;

    private Activity activity;
    private ViewStub stub;
    private RoomInfo roomInfo;
    private View slotsView;
    private View firstSlot;
    private View secondSlot;
    /**
     * Slot 2's key, the counterpart of lastTarget.
     */
    private String secondKey;
    /**
     * Running totals shown as "×n", increased by each merged repeat.
     */
    private int firstCount;
    private int secondCount;
    private final GiftQueue queue = new GiftQueue();

    /**
     * Bound to the main looper, so slot views are touched only on the UI thread, whichever thread
     * calls showGiftTip.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SLOT_FIRST:
                    // A request for a busy slot is dropped. That slot takes its next message
                    // itself when its timer ends.
                    if (!firstSlotShowing) {
                        // Excluding the other slot's key keeps one series of repeats from showing
                        // in both slots at once.
                        showFirst(queue.poll(secondSlotShowing ? secondKey : null));
                    }
                    break;
                case MSG_SLOT_SECOND:
                    if (!secondSlotShowing) {
                        showSecond(queue.poll(firstSlotShowing ? lastTarget : null));
                    }
                    break;
                case MSG_HIDE_FIRST:
                    nextForFirst();
                    break;
                case MSG_HIDE_SECOND:
                    nextForSecond();
                    break;
                default:
                    break;
            }
        }
    };

    public GiftViewManager(Activity activity, ViewStub stub, RoomInfo roomInfo) {
        this.activity = activity;
        this.stub = stub;
        this.roomInfo = roomInfo;
    }

    public GiftQueue getQueue() {
        return queue;
    }

    /** 让一个展示位取下一个礼物：what 为 3910（1 号）或 3911（2 号） */
    public void showGiftTip(int what, String text) {
        // text is not used. Only the slot number decides what happens.
        handler.sendEmptyMessage(what);
    }

    private void inflate() {
        // Inflated on the first gift shown, so both slot views exist before any hide timer can
        // fire.
        if (slotsView == null) {
            stub.setLayoutResource(R.layout.live_gift_show);
            slotsView = stub.inflate();
            firstSlot = slotsView.findViewById(R.id.ll_gift_slot1);
            secondSlot = slotsView.findViewById(R.id.ll_gift_slot2);
        }
    }

    private void showFirst(ChatMessage msg) {
        // With an empty queue the slot stays idle until the next request.
        if (msg == null) {
            return;
        }
        inflate();
        firstSlotShowing = true;
        lastTarget = queue.describe(msg);
        firstCount = msg.getGiftCount();
        bind(firstSlot, msg, firstCount);
        handler.sendEmptyMessageDelayed(MSG_HIDE_FIRST, SHOW_TIME);
    }

    private void showSecond(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        inflate();
        secondSlotShowing = true;
        secondKey = queue.describe(msg);
        secondCount = msg.getGiftCount();
        bind(secondSlot, msg, secondCount);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SECOND, SHOW_TIME);
    }

    /** 1 号位到时：有连送时累加，否则取下一个，没有了就隐藏 */
    private void nextForFirst() {
        ChatMessage same = lastTarget == null ? null : queue.pollSame(lastTarget);
        if (same != null) {
            // Merge example: slot 1 shows 10 of a gift, and a queued message for 66 more has the
            // same key. The slot then shows ×76 and gets another three seconds.
            firstCount += same.getGiftCount();
            bind(firstSlot, same, firstCount);
            handler.sendEmptyMessageDelayed(MSG_HIDE_FIRST, SHOW_TIME);
            return;
        }
        firstSlotShowing = false;
        lastTarget = null;
        firstSlot.setVisibility(View.INVISIBLE);
        // The freed slot takes the next eligible message right away, so the queue drains without
        // further requests.
        showFirst(queue.poll(secondSlotShowing ? secondKey : null));
    }

    private void nextForSecond() {
        ChatMessage same = secondKey == null ? null : queue.pollSame(secondKey);
        if (same != null) {
            secondCount += same.getGiftCount();
            bind(secondSlot, same, secondCount);
            handler.sendEmptyMessageDelayed(MSG_HIDE_SECOND, SHOW_TIME);
            return;
        }
        secondSlotShowing = false;
        secondKey = null;
        secondSlot.setVisibility(View.INVISIBLE);
        showSecond(queue.poll(firstSlotShowing ? lastTarget : null));
    }

    /**
     * Each call rewrites every field, so a merged message's names replace the earlier ones and
     * only the count accumulates.
     */
    private void bind(View slot, ChatMessage msg, int count) {
        ((TextView) slot.findViewById(R.id.tv_gift_show_name)).setText(msg.getNickname());
        ((TextView) slot.findViewById(R.id.tv_gift_show_gift)).setText("送" + msg.getDstusername() + msg.getGiftName());
        ((TextView) slot.findViewById(R.id.tv_gift_show_count)).setText("×" + count);
        File icon = new File(CommonUtils.getGiftCacheDir(activity), "mgift" + msg.getGid());
        if (icon.exists()) {
            ImageLoader.getInstance().displayImage("file://" + icon.getAbsolutePath(),
                    (ImageView) slot.findViewById(R.id.iv_gift_show_icon));
        }
        slot.setVisibility(View.VISIBLE);
    }

    public void release() {
        // Removing pending show and hide messages keeps timers from touching the slots after
        // release. The inflated views are kept and only hidden.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        firstSlotShowing = false;
        secondSlotShowing = false;
        lastTarget = null;
        if (slotsView != null) {
            firstSlot.setVisibility(View.INVISIBLE);
            secondSlot.setVisibility(View.INVISIBLE);
        }
    }
}
