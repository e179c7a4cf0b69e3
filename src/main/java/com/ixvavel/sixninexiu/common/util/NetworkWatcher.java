/*
 * Registers a connectivity receiver while started and shows a toast when the network drops or
 * becomes mobile. The registered flag makes start and stop safe to repeat. start arms firstNotice
 * so the broadcast delivered on registration is ignored.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 直播间里监听网络变化：断网、切到移动网络时提示用户。start/stop 随页面的 onResume/onPause。
 */
public class NetworkWatcher {

	private final Activity activity;
	/**
	 * Prevents registering twice, and prevents unregistering a receiver that is not registered,
	 * which would throw.
	 */
	private boolean registered;
	/** 注册时系统会先送一次当前状态，这一次不提示 */
	private boolean firstNotice;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (firstNotice) {
				firstNotice = false;
				return;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// A connected Wi-Fi or other non-mobile network produces no toast.
			if (info == null || !info.isConnected()) {
				ToastUtil.show(activity, "网络已断开，请检查网络连接");
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				ToastUtil.show(activity, "当前为移动网络，观看直播将消耗流量");
			}
		}
	};

	public NetworkWatcher(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		if (!registered) {
			firstNotice = true;
			activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			activity.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
