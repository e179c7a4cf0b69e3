/*
 * Lists the users guarding the current user in item_guard rows, reusing
 * GuardListAdapter.GuardHolder and the shared avatar options. Each row shows the avatar, the
 * nickname and an online label. Unlike GuardListAdapter, it never changes the nickname color.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * “守护我的”列表：守护者的头像、昵称和是否在线
 */
public class MyGuardAdapter extends BaseAdapter {

	private Activity context;
	private List<GuardEntity> guards;
	private DisplayImageOptions options;

	public MyGuardAdapter(Activity context, List<GuardEntity> guards) {
		this.context = context;
		this.guards = guards;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return guards != null ? guards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return guards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardListAdapter.GuardHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_guard, null);
			holder = new GuardListAdapter.GuardHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuardListAdapter.GuardHolder) convertView.getTag();
		}
		GuardEntity guard = guards.get(position);
		holder.nickname.setText(guard.getNickname());
		// Only an online value of 1 shows "在线"; every other value shows "离线".
		holder.state.setText(guard.getOnline() == 1 ? "在线" : "离线");
		ImageLoader.getInstance().displayImage(guard.getHeadimage(), holder.avatar, options);
		return convertView;
	}
}
