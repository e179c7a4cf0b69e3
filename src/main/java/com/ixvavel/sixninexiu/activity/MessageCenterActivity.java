/*
 * Shows the message center: a title bar with a close button, and MessageCenterFragment in the
 * container below it.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.MessageCenterFragment;

/**
 * 消息中心：标题栏下放 MessageCenterFragment（关注主播的开播通知和系统消息）
 */
public class MessageCenterActivity extends BaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.message_center_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("消息中心");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a recreation the fragment manager restores the fragment by itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new MessageCenterFragment()).commit();
		}
	}
}
