/*
 * Lazily creates one LocalBroadcastManager wrapper, bound to the application context, and forwards
 * every send to it. Receivers register through getBroadcastManager(), so senders and receivers
 * share the same support-library manager.
 */
package com.ixvavel.sixninexiu.broadcast;

import android.os.Bundle;

import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 应用内事件总线（单例）：sendBroadcast 发出的动作送到每个经 getBroadcastManager() 注册、
 * IntentFilter 含该动作的接收者，在主线程上回调。
 */
public class EventBus {

    private static EventBus instance;

    private final LocalBroadcastManager broadcastManager;

    private EventBus() {
        // Reads NineShowApplication.applicationContext at the moment the first instance is built,
        // so that context must already be set.
        broadcastManager = new LocalBroadcastManager(NineShowApplication.applicationContext);
    }

    /** 建立总线，已建立时不做任何事 */
    public static synchronized void init() {
        if (instance == null) {
            instance = new EventBus();
        }
    }

    public static EventBus getInstance() {
        // Goes through the synchronized init on every call, so concurrent first calls still end up
        // with a single instance; the lock is taken each time.
        init();
        return instance;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public void sendBroadcast(String action) {
        // Type 0 and no Bundle, the same values a receiver reads when those extras are absent.
        sendBroadcast(action, 0, null);
    }

    public void sendBroadcast(String action, int type, Bundle extra) {
        broadcastManager.sendBroadcast(action, type, extra);
    }
}
