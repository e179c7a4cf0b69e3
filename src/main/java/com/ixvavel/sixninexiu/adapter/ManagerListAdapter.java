/*
 * Lists the user's room managers in item_anchor rows with an avatar, nickname, wealth level icon,
 * an "ID:" line and a "取消管理" button. The adapter removes nothing itself. The button calls
 * OnManagerActionListener.onRemoveManager with the manager's uid as text and the nickname, and the
 * caller confirms and removes.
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
 * “我的管理员”列表：管理员头像、昵称、财富等级和“取消管理”按钮，按钮交给监听者确认并删除
 */
public class ManagerListAdapter extends BaseAdapter {

	/**
	 * 取消某个用户的管理员身份
	 */
	public interface OnManagerActionListener {
		/**
		 * The uid arrives as text, converted from the UserBase uid.
		 */
		void onRemoveManager(String uid, String nickname);
	}

	private Context context;
	private List<UserBase> managers;
	private OnManagerActionListener listener;
	private DisplayImageOptions options;

	public ManagerListAdapter(Context context, List<UserBase> managers, OnManagerActionListener listener) {
		this.context = context;
		this.managers = managers;
		this.listener = listener;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		return managers != null ? managers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return managers.get(position);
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
			holder.action = (TextView) convertView.findViewById(R.id.tv_action);
			// The state view is hidden once, at inflation, because item_anchor also serves the
			// managed-room list, where it is used.
			convertView.findViewById(R.id.tv_state).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserBase manager = managers.get(position);
		holder.nickname.setText(manager.getNickname());
		holder.level.setImageResource(CommonUtils.getWealthLevelIcon(manager.getWealthlevel()));
		holder.info.setText("ID:" + manager.getUid());
		// Visibility and text are set on every bind, so the button shows even if the layout starts
		// it hidden.
		holder.action.setVisibility(View.VISIBLE);
		holder.action.setText("取消管理");
		// A new listener on each bind captures this row's manager, so a recycled row never removes
		// the previous one. A null listener makes the button do nothing.
		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// String.valueOf turns the uid into text; for example, 1001 becomes "1001".
					listener.onRemoveManager(String.valueOf(manager.getUid()), manager.getNickname());
				}
			}
		});
		ImageLoader.getInstance().displayImage(manager.getHeadimage120(), holder.avatar, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView info;
		TextView action;
	}
}
