/*
 * Drives the countdown with a Handler on the main looper. playEffect inflates the ViewStub on
 * first use, resets the counter and posts the first tick; each tick shows the current number,
 * decrements it and posts the next tick one second later. With count 3 it shows 3, 2 and 1 over
 * about three seconds, and the fourth tick sees 0 and hides the layout. startCountdown is the
 * RecordCallback entry point and simply calls playEffect.
 */
package com.ixvavel.sixninexiu.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 开播页中间的大号数字倒计时（3、2、1…），每秒一个数字放大淡出，数完后隐藏。
 * 开播时播放一次，录制 MV 前作为 RecordCallback 由 MvRecordController 调起。
 */
public class LiveCountdownAnimator implements RecordCallback {
	private static final int MSG_TICK = 1;

	private Activity activity;
	private ViewStub stub;
	private View layout;
	private TextView numberText;
	/**
	 * Numbers still to show; set by playEffect and decremented by handleMessage, both on the main
	 * thread.
	 */
	private int remaining;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_TICK) {
				return;
			}
			// Reached one second after 1 was shown; hiding here ends the loop, because no further
			// tick is posted.
			if (remaining <= 0) {
				layout.setVisibility(View.GONE);
				return;
			}
			showNumber(remaining);
			remaining--;
			sendEmptyMessageDelayed(MSG_TICK, 1000);
		}
	};

	public LiveCountdownAnimator(Activity activity, ViewStub stub) {
		this.activity = activity;
		this.stub = stub;
	}

	/**
	 * 播放 count 秒的倒计时（count、count-1 … 1）
	 */
	public void playEffect(int count) {
		// A finishing Activity is skipped, so the stub is not inflated for a screen that is
		// closing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A ViewStub can be inflated only once, so later calls reuse the stored layout and
		// TextView.
		if (layout == null) {
			stub.setLayoutResource(R.layout.play_live_countdown);
			layout = stub.inflate();
			numberText = (TextView) layout.findViewById(R.id.tv_live_countdown);
		}
		// Drops any pending tick from an earlier call; without this, a restart would run two
		// countdowns at once.
		handler.removeMessages(MSG_TICK);
		remaining = count;
		layout.setVisibility(View.VISIBLE);
		// With a count of 0 or less, the first tick hides the layout immediately and no number is
		// shown.
		handler.sendEmptyMessage(MSG_TICK);
	}

	@Override
	public void startCountdown(int seconds) {
		playEffect(seconds);
	}

	private void showNumber(int number) {
		numberText.setText(String.valueOf(number));
		AnimationSet set = new AnimationSet(true);
		// Shrinks the number from twice its size to normal about its own centre while fading it
		// from full opacity to 0.2; the set shares one interpolator.
		set.addAnimation(new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0.2f));
		// 900 ms keeps each animation inside the 1000 ms tick, so it finishes before the next
		// number starts.
		set.setDuration(900);
		numberText.startAnimation(set);
	}
}
