/*
 * Lists the gifts ranked below the top three. It reuses FansRankAdapter's row holder with the
 * level icon hidden, and the avatar slot shows the gift icon. getCount, getItem and getView all
 * shift positions by PODIUM against the gift list, so row n shows gifts[n + 3].
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Gift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 礼物榜列表。前三名显示在榜单头部，所以第 n 行显示第 n+3 名：礼物图标、获得者和礼物数量
 */
public class GiftListAdapter extends BaseAdapter {

	/** Places 1 to 3 are in the header. */
	private static final int PODIUM = 3;

	private Activity context;
	private List<Gift> gifts;
	private DisplayImageOptions options;

	public GiftListAdapter(Activity context, List<Gift> gifts) {
		this.context = context;
		this.gifts = gifts;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ns_live_gift_default).showImageForEmptyUri(R.drawable.ns_live_gift_default)
				.showImageOnFail(R.drawable.ns_live_gift_default).build();
	}

	@Override
	public int getCount() {
		// For example, 5 gifts give 2 rows (places 4 and 5), and 3 or fewer gifts give 0 rows.
		return gifts != null && gifts.size() > PODIUM ? gifts.size() - PODIUM : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem uses the same offset, so a caller gets the gift that the row shows.
		return gifts.get(position + PODIUM);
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
			// The level icon is hidden once, at inflation, and recycled rows keep it hidden.
			holder.level.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (FansRankAdapter.RankUserHolder) convertView.getTag();
		}
		Gift gift = gifts.get(position + PODIUM);
		// Position 0 shows place 4.
		holder.rank.setText(String.valueOf(position + PODIUM + 1));
		holder.nickname.setText(gift.getReceiveName());
		// For example, a count of 10 with name "x" shows "10个x", and a null name leaves just
		// "10个".
		holder.value.setText(gift.getGiftCount() + "个" + (gift.getGiftName() == null ? "" : gift.getGiftName()));
		ImageLoader.getInstance().displayImage(gift.getIconUrl(), holder.avatar, options);
		return convertView;
	}
}
