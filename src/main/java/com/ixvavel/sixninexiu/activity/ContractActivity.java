/*
 * Static page that shows contract_layout under the "申请签约" title; the left button closes it and
 * nothing is loaded.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 申请签约说明：未认证的用户点“申请签约”时看到的签约条件
 */
public class ContractActivity extends BaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.contract_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("申请签约");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
