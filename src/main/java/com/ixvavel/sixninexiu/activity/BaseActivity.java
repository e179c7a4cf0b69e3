/*
 * Shared lifecycle plumbing for subclasses: the receiver field ties onCreate's optional
 * registration to onDestroy's unregistration, and getActStatisticsTag pairs the onResume and
 * onPause reports. Subclasses opt in by overriding registerReceiver, setBroadcastFilter, onReceive
 * and getActStatisticsTag.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.broadcast.LocalBroadcastManager;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;

/**
 * Base of the app's own activities: onCreate sets the content view through setContentView() before
 * the subclass looks up its views, registers a local receiver when registerReceiver() says so, and
 * reports page start and end under getActStatisticsTag().
 */
public abstract class BaseActivity extends FragmentActivity implements LocalBroadcastManager.BroadcastListener {
	private BroadcastReceiver receiver;

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus.init() runs before any EventBus.getInstance() call in this class.
		EventBus.init();
		setContentView();
		// With the default false, no receiver is created, so receiver stays null and onDestroy
		// skips unregistering.
		if (registerReceiver()) {
			LocalBroadcastManager manager = EventBus.getInstance().getBroadcastManager();
			receiver = manager.createReceiver(this);
			IntentFilter filter = new IntentFilter();
			// The subclass adds its actions before the filter is registered.
			setBroadcastFilter(filter);
			manager.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default tag "" skips both reports, so only pages that return a tag are counted.
		if (!TextUtils.isEmpty(getActStatisticsTag())) {
			StatsReporter.onPageStart(getActStatisticsTag());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(getActStatisticsTag())) {
			StatsReporter.onPageEnd(getActStatisticsTag());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			EventBus.getInstance().getBroadcastManager().unregisterReceiver(receiver);
			// Cleared so that a later onDestroy does not unregister the same receiver again.
			receiver = null;
		}
	}

	/**
	 * Return true to receive the actions added in setBroadcastFilter through onReceive.
	 */
	public boolean registerReceiver() {
		return false;
	}

	public void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	public void onReceive(String action, int type, Bundle extra) {

	}

	protected String getActStatisticsTag() {
		return "";
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean isTranslucentStatus) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (isTranslucentStatus) {
			// OR sets only this flag and leaves the other window flags as they were.
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			// AND with the complement clears only this flag; setAttributes then applies the
			// change.
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		window.setAttributes(params);
	}
}
