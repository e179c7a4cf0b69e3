/*
 * Shows a fixed empty-room layout in place of a live room, inflating it once and returning that
 * same view on every later onCreateView call.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;

/**
 * 加载房间为空的页面
 */
public class EmptyLiveRoomFragment extends ReceiverFragment {
	private View emptyView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (emptyView == null) {
			emptyView = inflater.inflate(R.layout.mb_liveroom_empty_layout, null);
		}
		return emptyView;
	}
}
