package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.RankFragment;

/**
 * Host of the rankings (RankFragment), opened from Discovery; RankFragment reads the extra
 * "showBackBtn" from this activity's intent.
 */
public class RankActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new RankFragment()).commit();
		}
	}
}
