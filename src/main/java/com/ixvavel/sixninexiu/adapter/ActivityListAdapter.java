/*
 * Expandable list of activities: each group is a list of ActivityInfo, and its header text comes
 * from the state of its first entry. Each child row shows a poster, title and time. Tapping a
 * child with a non-empty url opens AdvertiseActivity on that page, passing the title as both
 * "title" and "advertiseMentTitle".
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.bean.ActivityInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动中心列表：分组为“进行中”和“即将开始”，子项为活动海报、标题和时间，点击打开活动页
 */
public class ActivityListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	/**
	 * Held by reference; getGroupCount treats a null list as no groups, and getChildrenCount
	 * treats a null group as empty.
	 */
	private List<? extends List<ActivityInfo>> groups;
	private DisplayImageOptions options;

	public ActivityListAdapter(Activity context, List<? extends List<ActivityInfo>> groups) {
		this.context = context;
		this.groups = groups;
		// RGB_565 uses two bytes per pixel instead of four, halving poster memory at the cost of
		// transparency.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ActivityInfo> children = groups.get(groupPosition);
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when the lists change, so they cannot be declared
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_group_title);
		// The "more" link in the shared group layout is not used in this list and is hidden on
		// every bind.
		convertView.findViewById(R.id.tv_group_more).setVisibility(View.GONE);
		// A group holds only one kind of activity, so its first entry tells which: state 0 is upcoming.
		List<ActivityInfo> children = groups.get(groupPosition);
		// An empty or null group, or one whose first state is not 0, is titled "进行中".
		if (children != null && children.size() > 0 && children.get(0).getState() == 0) {
			title.setText("即将开始");
		} else {
			title.setText("进行中");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_activity, null);
			holder.poster = (ImageView) convertView.findViewById(R.id.iv_activity_poster);
			holder.title = (TextView) convertView.findViewById(R.id.tv_activity_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_activity_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivityInfo info = groups.get(groupPosition).get(childPosition);
		holder.title.setText(info.getTitle());
		holder.time.setText(info.getTime());
		ImageLoader.getInstance().displayImage(info.getImage(), holder.poster, options);
		// The listener is replaced on each bind, so a recycled row always opens the activity it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An activity without a page address has nothing to open.
				if (TextUtils.isEmpty(info.getUrl())) {
					return;
				}
				Intent intent = new Intent(context, AdvertiseActivity.class);
				intent.putExtra("url", info.getUrl());
				intent.putExtra("title", info.getTitle());
				// The same title is sent under both extra names.
				intent.putExtra("advertiseMentTitle", info.getTitle());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report themselves as selectable, so the list treats them as enabled.
		return true;
	}

	private class ViewHolder {
		ImageView poster;
		TextView title;
		TextView time;
	}
}
