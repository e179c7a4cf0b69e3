package com.ixvavel.sixninexiu.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment2;

/**
 * Host of the phone live room: the same extras as SubPageActivity ("CLASSFRAMENT", and "bundle"
 * with mb_anchor, roomId, roomType). Keys go to the room first.
 */
public class MBLiveRoomActivity extends SubPageActivity {
	/** Written by the face panel when it opens the shop from the room. */
	public boolean isStopPlay;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getPageFragment();
		if (fragment instanceof MbLiveRoomFragment2 && ((MbLiveRoomFragment2) fragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
