/*
 * Backs a ListView of anchors with the shared item_anchor row, its action button hidden, and
 * reuses rows through a ViewHolder kept in the view tag. setList replaces the list and addList
 * appends a page of results; neither calls notifyDataSetChanged, so the caller must call it for
 * the change to show. The order of the constructor arguments decides who handles taps: (context,
 * list) leaves them to the list's own item listener, while (list, context) sets openOnClick and
 * sends each tap to openAnchor.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播列表（手机直播列表、搜索结果）：头像、昵称、等级、在线人数和直播状态
 */
public class AnchorListAdapter extends BaseAdapter {

	private Activity context;
	private List<AnchorInfo> anchors;
	/**
	 * Rows open the anchor themselves only for search results. The phone-live list handles taps in
	 * its own item listener, which a clickable row would swallow.
	 */
	private boolean openOnClick;
	private DisplayImageOptions options;

	public AnchorListAdapter(Activity context, List<AnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
		// Avatars decode as RGB_565, two bytes per pixel, and the default avatar stands in while
		// loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_default_avatar).showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar).build();
	}

	public AnchorListAdapter(List<AnchorInfo> anchors, Activity context) {
		this(context, anchors);
		openOnClick = true;
	}

	public List<AnchorInfo> getList() {
		return anchors;
	}

	public void setList(List<AnchorInfo> anchors) {
		this.anchors = anchors;
	}

	public void addList(List<AnchorInfo> more) {
		// A null list is created on the first append, so paging works even when the adapter was
		// built without data; a null batch is skipped.
		if (anchors == null) {
			anchors = new ArrayList<AnchorInfo>();
		}
		if (more != null) {
			anchors.addAll(more);
		}
	}

	@Override
	public int getCount() {
		return anchors != null ? anchors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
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
			// Hidden once when the row is inflated; recycled rows keep that state.
			convertView.findViewById(R.id.tv_action).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AnchorInfo anchor = anchors.get(position);
		holder.nickname.setText(anchor.getNickname());
		CommonUtils.setLevelIcon(anchor.getCreditLevel(), holder.level);
		// A missing viewer count shows as 0 instead of the concatenated text null.
		holder.info.setText((anchor.getUsercount() == null ? "0" : anchor.getUsercount()) + "人在线");
		// Status 1 counts as live and shows the live badge; any other value hides it.
		holder.state.setVisibility(anchor.getStatus() == 1 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(anchor.getHeadimage(), holder.avatar, options);
		if (openOnClick) {
			// The listener is set again on every bind, so a recycled row opens the anchor it now
			// shows and not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When isFastDoubleClick reports a repeated tap, nothing opens.
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
					openAnchor(anchor);
				}
			});
		}
		return convertView;
	}

	/**
	 * A live anchor opens the room, any other opens the anchor's home page.
	 */
	private void openAnchor(AnchorInfo anchor) {
		if (anchor.getStatus() == 1) {
			CommonUtils.enterLiveRoom(context, anchor);
		} else {
			Intent intent = new Intent(context, SubPageActivity.class);
			// SubPageActivity gets the fragment class to host under CLASSFRAMENT and the anchor's
			// uid in the extras bundle.
			intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", anchor.getUid());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView info;
		TextView state;
	}
}
