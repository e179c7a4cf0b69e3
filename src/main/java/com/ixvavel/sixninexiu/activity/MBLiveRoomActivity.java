package com.ixvavel.sixninexiu.activity;

/**
 * Host of the phone live room: the same extras as SubPageActivity ("CLASSFRAMENT", and "bundle"
 * with mb_anchor, roomId, roomType).
 */
public class MBLiveRoomActivity extends SubPageActivity {
	/** Written by the face panel when it opens the shop from the room. */
	public boolean isStopPlay;
}
