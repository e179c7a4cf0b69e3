/*
 * Feeds an ExpandableListView with up to two groups of anchors, followed and recommended. Every
 * lookup by group position goes through getGroupKind, so group 0 means the recommended group
 * whenever the follow list is empty. Child rows reuse item_anchor through a ViewHolder, and a tap
 * opens either the live room or the anchor's home page.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
 * 关注页：“我的关注”和“热门推荐”两组主播。空的一组不显示，分组在每次取数时按当前列表计算，
 * 所以调用方往同一列表追加数据后 notifyDataSetChanged 即可
 */
public class AttentionAdapter extends BaseExpandableListAdapter {

	/** getGroupKind: 我的关注 */
	private static final int KIND_FOLLOW = 0;
	/** getGroupKind: 热门推荐 */
	private static final int KIND_RECOMMEND = 1;

	private Activity context;
	private List<AnchorInfo> followList;
	private List<AnchorInfo> recommendList;
	private DisplayImageOptions options;

	public AttentionAdapter(Activity context, List<AnchorInfo> followList, List<AnchorInfo> recommendList) {
		this.context = context;
		this.followList = followList;
		this.recommendList = recommendList;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_default_avatar).showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar).build();
	}

	/**
	 * Builds the visible group order, follow first and then recommend, each only when its list is
	 * non-null and non-empty. With an empty follow list and 5 recommendations it returns [1], so
	 * position 0 maps to the recommend kind.
	 */
	private List<Integer> kinds() {
		List<Integer> kinds = new ArrayList<Integer>();
		if (followList != null && followList.size() > 0) {
			kinds.add(KIND_FOLLOW);
		}
		if (recommendList != null && recommendList.size() > 0) {
			kinds.add(KIND_RECOMMEND);
		}
		return kinds;
	}

	/**
	 * 0 for the follow group, 1 for the recommended group.
	 */
	public int getGroupKind(int groupPosition) {
		// A position at or past the number of visible groups throws IndexOutOfBoundsException from
		// the list get.
		return kinds().get(groupPosition);
	}

	private List<AnchorInfo> listOf(int groupPosition) {
		// Any kind other than follow resolves to the recommend list.
		return getGroupKind(groupPosition) == KIND_FOLLOW ? followList : recommendList;
	}

	@Override
	public int getGroupCount() {
		return kinds().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This never meets a null list, because kinds() includes a group only when its list is
		// non-null and non-empty.
		return listOf(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listOf(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, since a group's position shifts when
		// the follow list empties or fills.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
		}
		// A header view can be reused for either kind, so both the title and the visibility of the
		// more link are set on every bind.
		boolean follow = getGroupKind(groupPosition) == KIND_FOLLOW;
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(follow ? "我的关注" : "热门推荐");
		// Only the follow group leads to a full page.
		convertView.findViewById(R.id.tv_group_more).setVisibility(follow ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_anchor, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_level);
			holder.info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			// Hidden once when the row is inflated; recycled rows keep it hidden.
			convertView.findViewById(R.id.tv_action).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AnchorInfo anchor = listOf(groupPosition).get(childPosition);
		holder.nickname.setText(anchor.getNickname());
		CommonUtils.setLevelIcon(anchor.getCreditLevel(), holder.level);
		// A live anchor (status 1) shows the viewer count, 0 when missing, and the live badge; any
		// other status shows the not-live text and hides the badge.
		if (anchor.getStatus() == 1) {
			holder.info.setText((anchor.getUsercount() == null ? "0" : anchor.getUsercount()) + "人在线");
			holder.state.setVisibility(View.VISIBLE);
		} else {
			holder.info.setText("未开播");
			holder.state.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(anchor.getHeadimage(), holder.avatar, options);
		// Set again on every bind so a recycled row opens the anchor it now shows; a repeated tap
		// flagged by isFastDoubleClick is ignored.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (anchor.getStatus() == 1) {
					CommonUtils.enterLiveRoom(context, anchor);
				} else {
					Intent intent = new Intent(context, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getUid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true keeps children selectable, so the ExpandableListView still treats them as
		// clickable items.
		return true;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView info;
		TextView state;
	}
}
