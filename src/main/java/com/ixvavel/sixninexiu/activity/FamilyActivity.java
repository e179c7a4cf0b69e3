/*
 * Hosts FamilyListFragment in R.id.container as a plain FragmentActivity, without BaseActivity's
 * stats or receiver handling.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.FamilyListFragment;

/**
 * 家族：发现页的"家族"入口，显示家族大厅（我的家族、家族列表、排行与搜索入口）。
 * 其后的家族页面都在 SubPageActivity 中打开。
 */
public class FamilyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);
		// The fragment is added only on first creation; after a recreation the restored fragment
		// is reused instead of being added twice.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new FamilyListFragment()).commit();
		}
	}
}
