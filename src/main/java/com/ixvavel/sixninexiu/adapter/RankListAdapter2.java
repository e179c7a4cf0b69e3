/*
 * Shows the star or wealth ranking from fourth place on. The list it is given includes the top
 * three, which are shown elsewhere, so every index into the list is shifted by PODIUM. artist
 * decides whether a row shows the anchor level and room number, or the wealth level and pretty
 * number.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 明星榜/富豪榜列表。前三名显示在榜单头部，所以第 n 行显示榜单第 n+3 名。
 * 明星榜显示主播等级和房间号，富豪榜显示财富等级和靓号
 */
public class RankListAdapter2 extends BaseAdapter {

	/** Places 1 to 3 are in the header. */
	private static final int PODIUM = 3;

	private Activity context;
	private List<Anchor> ranks;
	private boolean artist;
	private DisplayImageOptions options;

	public RankListAdapter2(Activity context, List<Anchor> ranks, boolean artist) {
		this.context = context;
		this.ranks = ranks;
		this.artist = artist;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		// Ten entries give 7 rows; three or fewer give none.
		return ranks != null && ranks.size() > PODIUM ? ranks.size() - PODIUM : 0;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 maps to list index 3, which is fourth place.
		return ranks.get(position + PODIUM);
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
		Anchor anchor = ranks.get(position + PODIUM);
		// Row 0 is labeled 4.
		holder.rank.setText(String.valueOf(position + PODIUM + 1));
		holder.nickname.setText(anchor.getNickName());
		if (artist) {
			CommonUtils.setLevelIcon(anchor.getCredit(), holder.level);
			holder.value.setText("房间号:" + anchor.getRoomId());
		} else {
			int level = 0;
			// A wealth value that is empty or not all digits falls back to level 0 instead of
			// reaching parseInt.
			if (!TextUtils.isEmpty(anchor.getWeath()) && TextUtils.isDigitsOnly(anchor.getWeath())) {
				level = Integer.parseInt(anchor.getWeath());
			}
			holder.level.setImageResource(CommonUtils.getWealthLevelIcon(level));
			holder.value.setText("靓号:" + anchor.getUserNum());
		}
		ImageLoader.getInstance().displayImage(anchor.getAvatar120(), holder.avatar, options);
		return convertView;
	}
}
