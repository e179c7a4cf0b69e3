package com.ixvavel.sixninexiu.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

/**
 * Host of the deluxe (multi-mic) room: the same extras as SubPageActivity; keys go to the room.
 */
public class LiveRoomActivity extends SubPageActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getPageFragment();
		if (fragment instanceof DeluxeRoomLiveFragment && !((DeluxeRoomLiveFragment) fragment).handleKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
