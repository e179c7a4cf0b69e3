/*
 * Hosts DeluxeRoomListFragment in R.id.container. It extends FragmentActivity directly, so
 * BaseActivity's page stats and receiver setup do not apply.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomListFragment;

/**
 * 豪华房大厅：发现页的"豪华房"入口，显示 DeluxeRoomListFragment（房间格子列表，自带标题栏）。
 */
public class DeluxeRoomListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores it, so no duplicate is added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new DeluxeRoomListFragment()).commit();
		}
	}
}
