/*
 * Shows one deluxe-room PK ranking, picked by mode from three lists given at construction. Every
 * ranking uses one row layout with place, avatar, name, badge, gift icon and score. list() picks
 * the active list for the count and item lookups, while getView reads the matching bean type
 * directly. A row whose name is empty is treated as padding and shows a placeholder instead of a
 * score.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankFamily;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 豪华房PK榜。mode 1 为主播榜，mode 2 为家族榜，mode 3 为指定礼物的主播榜；
 * 家族内主播列表（familyAnchors）在每行加上家族徽章和该家族的指定礼物图标。
 * 榜单不足三名时调用方用空条目补齐，空条目显示“虚位以待”
 */
public class PkRankAdapter extends BaseAdapter {

	public static final int MODE_ANCHOR = 1;
	public static final int MODE_FAMILY = 2;
	public static final int MODE_GRAND_ANCHOR = 3;

	private static final String GIFT_ICON_URL = "http://static.liveroom.example/resource/mobile/image/gift/mgift";

	private Activity context;
	private int mode;
	private List<DeluxePKRankAnchor> rankAnchors;
	private List<DeluxePKRankFamily> rankFamilies;
	private List<DeluxePKGrandPkAnchor> grandAnchors;
	/**
	 * Only read in MODE_GRAND_ANCHOR; in the other modes the badge and the gift icon stay hidden.
	 */
	private boolean familyAnchors;
	private DisplayImageOptions options;

	public PkRankAdapter(FaceHost host, int mode, List<DeluxePKRankAnchor> rankAnchors,
			List<DeluxePKRankFamily> rankFamilies, List<DeluxePKGrandPkAnchor> grandAnchors, boolean familyAnchors) {
		this.context = host.getHostActivity();
		this.mode = mode;
		this.rankAnchors = rankAnchors;
		this.rankFamilies = rankFamilies;
		this.grandAnchors = grandAnchors;
		this.familyAnchors = familyAnchors;
		options = FansRankAdapter.avatarOptions();
	}

	/**
	 * Any mode other than 2 or 3 falls back to the anchor list, so an unknown mode behaves like
	 * MODE_ANCHOR.
	 */
	private List<?> list() {
		switch (mode) {
		case MODE_FAMILY:
			return rankFamilies;
		case MODE_GRAND_ANCHOR:
			return grandAnchors;
		default:
			return rankAnchors;
		}
	}

	@Override
	public int getCount() {
		// A null list for the chosen mode counts as empty.
		return list() != null ? list().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list().get(position);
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
			convertView = View.inflate(context, R.layout.item_pk_rank, null);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.badge = (TextView) convertView.findViewById(R.id.tv_badge);
			holder.gift = (ImageView) convertView.findViewById(R.id.iv_gift);
			holder.score = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The place is the 1-based position, so row 0 shows 1.
		holder.rank.setText(String.valueOf(position + 1));
		// Badge and gift are hidden before every bind, so a recycled row from a family-anchor list
		// does not keep them.
		holder.badge.setVisibility(View.GONE);
		holder.gift.setVisibility(View.GONE);

		String name;
		String image;
		String score;
		if (mode == MODE_FAMILY) {
			DeluxePKRankFamily family = rankFamilies.get(position);
			// A family row uses the family badge as its name and shows no avatar.
			name = family.getFbadge();
			image = null;
			score = family.getScore();
			holder.avatar.setVisibility(View.GONE);
		} else if (mode == MODE_GRAND_ANCHOR) {
			DeluxePKGrandPkAnchor anchor = grandAnchors.get(position);
			name = anchor.getNickname();
			image = anchor.getHeadimage();
			score = anchor.getScore();
			holder.avatar.setVisibility(View.VISIBLE);
			if (familyAnchors) {
				holder.badge.setVisibility(View.VISIBLE);
				holder.badge.setText(anchor.getFbadge());
				holder.gift.setVisibility(View.VISIBLE);
				// The icon path is the prefix, then the gift id, then .png; gift id 12 gives a
				// path ending in mgift12.png. The avatar display options are reused for the icon.
				ImageLoader.getInstance().displayImage(GIFT_ICON_URL + anchor.getGiftId() + ".png", holder.gift, options);
			}
		} else {
			DeluxePKRankAnchor anchor = rankAnchors.get(position);
			name = anchor.getNickname();
			image = anchor.getHeadimage();
			score = anchor.getScore();
			holder.avatar.setVisibility(View.VISIBLE);
		}
		// Padding entries have no name.
		if (TextUtils.isEmpty(name)) {
			holder.name.setText("虚位以待");
			holder.score.setText("");
		} else {
			holder.name.setText(name);
			// A named entry with an empty score shows 0, while a padding entry shows nothing.
			holder.score.setText(TextUtils.isEmpty(score) ? "0" : score);
		}
		// The avatar load is skipped in family mode, where the avatar is hidden and image is null.
		if (holder.avatar.getVisibility() == View.VISIBLE) {
			ImageLoader.getInstance().displayImage(image, holder.avatar, options);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView rank;
		ImageView avatar;
		TextView name;
		TextView badge;
		ImageView gift;
		TextView score;
	}
}
