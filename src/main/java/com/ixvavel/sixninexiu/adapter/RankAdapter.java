/*
 * Shows a room's contribution ranking with place, avatar, nickname, wealth level icon and total
 * spent. The row views come from FansRankAdapter.RankUserHolder. The only state beyond the list is
 * afterPodium, which shifts the place numbers shown.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间贡献榜列表：名次、头像、昵称、财富等级和贡献值。
 * 前三名显示在榜单头部时，列表只收到第四名以后的用户，名次从4开始
 */
public class RankAdapter extends BaseAdapter {

	private Activity context;
	private List<UserBase> users;
	/**
	 * True when the first three places are shown in the header above the list.
	 */
	private boolean afterPodium;
	private DisplayImageOptions options;

	public RankAdapter(Activity context, List<UserBase> users, boolean afterPodium) {
		this.context = context;
		this.users = users;
		this.afterPodium = afterPodium;
		options = FansRankAdapter.avatarOptions();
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
		FansRankAdapter.RankUserHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rank_user, null);
			holder = new FansRankAdapter.RankUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FansRankAdapter.RankUserHolder) convertView.getTag();
		}
		UserBase user = users.get(position);
		// With afterPodium, row 0 shows place 4 and row 6 shows 10; without it, row 0 shows 1.
		// Only the label shifts; the position still indexes users from 0.
		holder.rank.setText(String.valueOf(position + (afterPodium ? 4 : 1)));
		holder.nickname.setText(user.getNickname());
		holder.level.setImageResource(CommonUtils.getWealthLevelIcon(user.getWealthlevel()));
		// The total is shown as a plain number with no unit.
		holder.value.setText(String.valueOf(user.getTotalprice()));
		ImageLoader.getInstance().displayImage(user.getHeadimage120(), holder.avatar, options);
		return convertView;
	}
}
