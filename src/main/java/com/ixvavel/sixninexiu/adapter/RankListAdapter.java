/*
 * Shows the anchor list for PK ranked matches with place, avatar, nickname, rank badge and score
 * in the shared rank row. The badge number joins dan and grade as text. It goes to
 * CommonUtils.setPkRankBadge only when that text is all digits.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorPKlevel;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * PK排位赛主播排行：名次、头像、昵称、段位徽章（段和级的数字拼在一起，如3段2级为32）和积分
 */
public class RankListAdapter extends BaseAdapter {

	private Context context;
	private List<AnchorPKlevel.DataBean.AnchorRankBean> ranks;
	private DisplayImageOptions options;

	public RankListAdapter(Context context, List<AnchorPKlevel.DataBean.AnchorRankBean> ranks) {
		this.context = context;
		this.ranks = ranks;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return ranks != null ? ranks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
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
		AnchorPKlevel.DataBean.AnchorRankBean rank = ranks.get(position);
		holder.rank.setText(String.valueOf(position + 1));
		holder.nickname.setText(rank.getNickname());
		// The two parts are joined as text, not added: dan 3 and grade 2 give 32, not 5.
		String badge = "" + rank.getDan() + rank.getGrade();
		// Any non-digit character in the joined text hides the badge instead of reaching parseInt.
		// INVISIBLE keeps the badge's space in the row.
		if (!TextUtils.isEmpty(badge) && TextUtils.isDigitsOnly(badge)) {
			holder.level.setVisibility(View.VISIBLE);
			CommonUtils.setPkRankBadge(holder.level, Integer.parseInt(badge));
		} else {
			holder.level.setVisibility(View.INVISIBLE);
		}
		// The score is prefixed with 积分 and a space.
		holder.value.setText("积分 " + rank.getScore());
		ImageLoader.getInstance().displayImage(rank.getHeadimage(), holder.avatar, options);
		return convertView;
	}
}
