/*
 * Fills a ranking list of family members, one row per Family entry in list order. It reuses the
 * shared ranking row layout, RankUserHolder and the default-avatar image options from
 * FansRankAdapter. getView inflates a row only when no recycled view is passed in, keeps the
 * holder in the view's tag, and rebinds every field on each call.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 家族富豪成员榜：名次、头像、昵称、财富等级和家族身份
 */
public class FamilyRichRankAdapter extends BaseAdapter {

	private Activity context;
	private List<Family> members;
	private DisplayImageOptions options;

	public FamilyRichRankAdapter(Activity context, List<Family> members) {
		this.context = context;
		this.members = members;
		// The shared options show icon_default_avatar while loading, for a missing URI and when
		// loading fails.
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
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
		Family member = members.get(position);
		// The place is one-based, so position 0 shows "1".
		holder.rank.setText(String.valueOf(position + 1));
		holder.nickname.setText(member.getNickname());
		holder.level.setImageResource(CommonUtils.getWealthLevelIcon(member.getLevel()));
		// The value column shows the member's identity text in place of a number.
		holder.value.setText(member.getIdentity());
		ImageLoader.getInstance().displayImage(member.getAvatar(), holder.avatar, options);
		return convertView;
	}
}
