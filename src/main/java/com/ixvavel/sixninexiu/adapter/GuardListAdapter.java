/*
 * Binds a room's guard list into item_guard rows through GuardHolder. This file defines
 * GuardHolder, and GuardListAdapter2 and MyGuardAdapter reuse it. Each bind sets the nickname, an
 * online or offline label and a nickname color chosen by the online flag. It then loads the avatar
 * with the shared default-avatar options.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间守护列表：头像、昵称和在线状态（在线的守护昵称高亮）
 */
public class GuardListAdapter extends BaseAdapter {

	private Activity context;
	private List<GuardEntity> guards;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public GuardListAdapter(Activity context, List<GuardEntity> guards, LayoutInflater inflater) {
		this.context = context;
		this.guards = guards;
		this.inflater = inflater;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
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
		GuardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_guard, parent, false);
			holder = new GuardHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuardHolder) convertView.getTag();
		}
		GuardEntity guard = guards.get(position);
		holder.nickname.setText(guard.getNickname());
		// Only the value 1 counts as online; any other value, 0 included, shows "离线".
		boolean online = guard.getOnline() == 1;
		holder.state.setText(online ? "在线" : "离线");
		// The color is set on every bind, in both cases, so a recycled row never keeps the
		// previous guard's color.
		holder.nickname.setTextColor(context.getResources().getColor(online ? R.color.public_selece_textcolor
				: R.color.live_tab_title_normal));
		ImageLoader.getInstance().displayImage(guard.getHeadimage(), holder.avatar, options);
		return convertView;
	}

	/**
	 * Views of a guard row (item_guard): avatar, nickname and a state text.
	 */
	static class GuardHolder {
		ImageView avatar;
		TextView nickname;
		TextView state;

		/**
		 * The views are found once per inflated row and then reused on every later bind.
		 */
		GuardHolder(View root) {
			avatar = (ImageView) root.findViewById(R.id.iv_avatar);
			nickname = (TextView) root.findViewById(R.id.tv_nickname);
			state = (TextView) root.findViewById(R.id.tv_state);
		}
	}
}
