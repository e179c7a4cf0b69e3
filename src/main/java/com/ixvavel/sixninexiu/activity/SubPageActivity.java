package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixvavel.sixninexiu.R;

/**
 * Generic host of a second-level page: extra "CLASSFRAMENT" names the fragment class, extra
 * "bundle" becomes its arguments. The intent is left as it is, since some fragments read its
 * top-level extras through getActivity().getIntent().
 */
public class SubPageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);
		if (savedInstanceState == null) {
			Fragment fragment = createFragment(getIntent());
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
			}
		}
	}

	private Fragment createFragment(Intent intent) {
		Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra("CLASSFRAMENT");
		if (fragmentClass == null) {
			finish();
			return null;
		}
		try {
			Fragment fragment = (Fragment) fragmentClass.newInstance();
			Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("CLASSFRAMENT " + fragmentClass, e);
		}
	}

	protected Fragment getPageFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests the fragment started through getActivity() come back here with their raw code;
		// those the fragment started itself were already handed on by super.
		Fragment fragment = getPageFragment();
		if (fragment != null && (requestCode & 0xffff0000) == 0) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
