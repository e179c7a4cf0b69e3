/*
 * Binds a live room's fan contribution ranking into the shared ranking row layout item_rank_user.
 * It also supplies the row holder and avatar image options that the family, gift and love-fan
 * rankings in this package reuse. A row is inflated only when no recycled view comes in, and its
 * holder is kept in the view tag, so each bind only sets text, the level icon and the avatar.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 直播间粉丝贡献榜：名次、头像、昵称、财富等级和贡献值
 */
public class FansRankAdapter extends BaseAdapter {

	private Context context;
	private List<UserBase> fans;
	private DisplayImageOptions options;

	public FansRankAdapter(Context context, List<UserBase> fans) {
		this.context = context;
		this.fans = fans;
		options = avatarOptions();
	}

	/**
	 * Package-private so that the other adapters get identical settings. RGB_565 uses two bytes
	 * per pixel instead of four, and the default avatar covers loading, an empty URI and failure
	 * alike.
	 */
	static DisplayImageOptions avatarOptions() {
		return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_default_avatar).showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar).build();
	}

	@Override
	public int getCount() {
		// A null fan list gives zero rows.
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
		RankUserHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rank_user, null);
			holder = new RankUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RankUserHolder) convertView.getTag();
		}
		UserBase user = fans.get(position);
		// One-based place: position 0 shows "1".
		holder.rank.setText(String.valueOf(position + 1));
		holder.nickname.setText(user.getNickname());
		holder.level.setImageResource(CommonUtils.getWealthLevelIcon(user.getWealthlevel()));
		// For example, a total price of 1200 shows "贡献 1200".
		holder.value.setText("贡献 " + user.getTotalprice());
		ImageLoader.getInstance().displayImage(user.getHeadimage120(), holder.avatar, options);
		return convertView;
	}

	/**
	 * Views of one ranking row (item_rank_user): place, avatar, nickname, level icon and a value.
	 */
	static class RankUserHolder {
		TextView rank;
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView value;

		/**
		 * Each view is looked up once, when the row is inflated, so later binds of a recycled row
		 * skip findViewById.
		 */
		RankUserHolder(View root) {
			rank = (TextView) root.findViewById(R.id.tv_rank);
			avatar = (ImageView) root.findViewById(R.id.iv_avatar);
			nickname = (TextView) root.findViewById(R.id.tv_nickname);
			level = (ImageView) root.findViewById(R.id.iv_level);
			value = (TextView) root.findViewById(R.id.tv_value);
		}
	}
}
