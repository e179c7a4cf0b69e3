/*
 * Wraps the support library's LocalBroadcastManager, which has the same simple name, so the field
 * spells out the full class name. Sending packs the int type and the optional Bundle into an
 * Intent under two extra keys, and createReceiver unpacks them into a BroadcastListener call. The
 * constructor and the send method are package-private, so only code in this package, such as
 * EventBus, can create it or send through it.
 */
package com.ixvavel.sixninexiu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 应用内广播的注册端，基于 support 库的 LocalBroadcastManager。
 * EventBus 发出的每个动作带一个 int 类型和一个可为 null 的 Bundle，交给 BroadcastListener.onReceive。
 */
public class LocalBroadcastManager {

    /**
     * Keys shared by sendBroadcast and createReceiver; renaming one side alone breaks the
     * unpacking.
     */
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_DATA = "data";

    public interface BroadcastListener {
        void onReceive(String action, int type, Bundle extra);
    }

    private final android.support.v4.content.LocalBroadcastManager manager;

    LocalBroadcastManager(Context context) {
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    /** 把收到的 Intent 拆成 (动作, 类型, 数据) 交给 listener */
    public BroadcastReceiver createReceiver(final BroadcastListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing type reads as 0 and a missing Bundle as null, so
                // EventBus.sendBroadcast("x") reaches the listener as ("x", 0, null).
                listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_TYPE, 0),
                        intent.getBundleExtra(EXTRA_DATA));
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The support manager keeps a reference to receiver until unregisterReceiver is called,
        // and delivers only actions matched by filter.
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Null is ignored, so callers can unregister a receiver that was never created.
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    void sendBroadcast(String action, int type, Bundle extra) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, type);
        // With no Bundle, the data extra is left out entirely and receivers read null.
        if (extra != null) {
            intent.putExtra(EXTRA_DATA, extra);
        }
        // Returns without waiting; the support manager queues the intent and delivers it to
        // matching receivers afterwards.
        manager.sendBroadcast(intent);
    }
}
