/*
 * Ranks an anchor's loyal fans in the shared ranking row layout, using FansRankAdapter's holder
 * and avatar options. Unlike the contribution list, the level slot shows the love level icon from
 * CommonUtils and the value column stays blank.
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
 * 主播真爱粉排行：名次、头像、昵称和真爱等级
 */
public class LoveFansAdapter extends BaseAdapter {

	private Activity context;
	private List<UserBase> fans;
	private DisplayImageOptions options;

	public LoveFansAdapter(Activity context, List<UserBase> fans) {
		this.context = context;
		this.fans = fans;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		return fans != null ? fans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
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
		UserBase user = fans.get(position);
		// One-based place: position 0 shows "1".
		holder.rank.setText(String.valueOf(position + 1));
		holder.nickname.setText(user.getNickname());
		holder.level.setImageResource(CommonUtils.getLoveLevelIcon(user.getLoveLevel()));
		// The value text is cleared on every bind, so this list never shows a value in that
		// column.
		holder.value.setText("");
		ImageLoader.getInstance().displayImage(user.getHeadimage120(), holder.avatar, options);
		return convertView;
	}
}
