/*
 * Hosts GameCenterFragment in R.id.container as a plain FragmentActivity, so BaseActivity's stats
 * and receiver setup do not apply.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.GameCenterFragment;

/**
 * 游戏中心：发现页的"游戏中心"入口，显示 GameCenterFragment（游戏列表，自带标题栏）。
 */
public class GameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores it, so no duplicate appears.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new GameCenterFragment()).commit();
		}
	}
}
