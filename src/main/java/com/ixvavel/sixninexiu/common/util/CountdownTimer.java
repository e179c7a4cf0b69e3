/*
 * Wraps Android's CountDownTimer so a listener hears the remaining milliseconds on each tick and
 * one call on finish. The listener is read on every callback, so it can be set or replaced while a
 * countdown runs. restart stores a new total and then runs start.
 */
package com.ixvavel.sixninexiu.common.util;

import android.os.CountDownTimer;

/**
 * 倒计时：每隔 interval 毫秒报一次剩余时间，结束时报完成；可以用新的总时长重新开始。
 */
public class CountdownTimer {

	public interface CountdownListener {
		void onCountdownTick(long millisUntilFinished);

		void onCountdownFinish();
	}

	/**
	 * Not final because restart replaces it; the interval stays fixed for the instance.
	 */
	private long totalMillis;
	private final long intervalMillis;
	private CountdownListener listener;
	private CountDownTimer timer;

	public CountdownTimer(long totalMillis, long intervalMillis) {
		this.totalMillis = totalMillis;
		this.intervalMillis = intervalMillis;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Cancelling first means calling start twice leaves only one platform timer running, so
		// the old one stops calling into the same listener.
		cancel();
		timer = new CountDownTimer(totalMillis, intervalMillis) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					listener.onCountdownTick(millisUntilFinished);
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onCountdownFinish();
				}
			}
		};
		timer.start();
	}

	/**
	 * 停掉当前倒计时，从 totalMillis 重新开始
	 */
	public void restart(long totalMillis) {
		this.totalMillis = totalMillis;
		start();
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
