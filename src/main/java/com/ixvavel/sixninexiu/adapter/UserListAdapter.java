/*
 * Shows the viewers or managers of a live room with avatar, nickname, wealth level icon, uid and a
 * manager mark. It reuses the anchor row layout without its action button. getList returns the
 * same list the adapter reads, so the page can change it and then refresh.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间观众/管理员列表：头像、昵称、财富等级，管理员标“管理”。点击行由页面弹出用户菜单
 */
public class UserListAdapter extends BaseAdapter {

	private Context context;
	private List<UserBase> users;
	private DisplayImageOptions options;

	public UserListAdapter(Context context, List<UserBase> users) {
		this.context = context;
		this.users = users;
		options = FansRankAdapter.avatarOptions();
	}

	/**
	 * Returns the reference itself; changes to it show after notifyDataSetChanged.
	 */
	public List<UserBase> getList() {
		return users;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_anchor, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_level);
			holder.info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			// The layout's action button is hidden once, when the row is created. This adapter
			// never shows it, so recycled rows keep it hidden.
			convertView.findViewById(R.id.tv_action).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBase user = users.get(position);
		holder.nickname.setText(user.getNickname());
		holder.level.setImageResource(CommonUtils.getWealthLevelIcon(user.getWealthlevel()));
		holder.info.setText("ID:" + user.getUid());
		// Any managerLevel above 0, such as 1 or 2, shows the mark; 0 hides it. The visibility is
		// set on every bind so recycled rows stay correct.
		if (user.getManagerLevel() > 0) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("管理");
		} else {
			holder.state.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(user.getHeadimage120(), holder.avatar, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView info;
		TextView state;
	}
}
