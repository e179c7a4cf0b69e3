/*
 * Lists two starter tasks, binding a phone and making a first charge, with a label on each that
 * reads done or shows an action. The labels are recomputed from the current user in onResume, and
 * tapping an unfinished task opens the screen that completes it.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

/**
 * 新手任务：绑定手机、首次充值。已完成的显示“已完成”，未完成的点一下去完成
 */
public class NewerTaskActivity extends BaseActivity implements View.OnClickListener {

	private TextView phoneState;
	private TextView chargeState;

	@Override
	protected void setContentView() {
		setContentView(R.layout.newer_task_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("新手任务");
		findViewById(R.id.left_btn).setOnClickListener(this);
		phoneState = (TextView) findViewById(R.id.tv_task_phone_state);
		chargeState = (TextView) findViewById(R.id.tv_task_charge_state);
		findViewById(R.id.rl_task_phone).setOnClickListener(this);
		findViewById(R.id.rl_task_charge).setOnClickListener(this);
	}

	/**
	 * Runs again each time the user comes back from the binding or payment screen, so a task
	 * finished there shows as done at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserBase user = NineShowApplication.mUserBase;
		// A logged-out user has no task state to show, so the screen closes.
		if (user == null) {
			finish();
			return;
		}
		phoneState.setText(isPhoneBound(user) ? "已完成" : "去绑定");
		chargeState.setText(user.getIsCharge() == 1 ? "已完成" : "去充值");
	}

	/**
	 * A null or empty phone counts as unbound; any non-empty value counts as bound.
	 */
	private boolean isPhoneBound(UserBase user) {
		return !TextUtils.isEmpty(user.getPhone());
	}

	@Override
	public void onClick(View v) {
		UserBase user = NineShowApplication.mUserBase;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.rl_task_phone:
			// Tapping a finished task does nothing; type 3 makes RegisterActivity open in
			// phone-binding mode.
			if (user != null && !isPhoneBound(user)) {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			break;
		case R.id.rl_task_charge:
			// isCharge equal to 1 is the only value that counts as already charged.
			if (user != null && user.getIsCharge() != 1) {
				startActivity(new Intent(this, ZhifuActivity.class));
			}
			break;
		}
	}
}
