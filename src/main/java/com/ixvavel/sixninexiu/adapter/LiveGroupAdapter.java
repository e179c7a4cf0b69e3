package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.lib.imageloaded.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播大厅分组列表。六个列表依次为：精选、推荐、新人、PK明星、PK秀、热门；两个PK列表合成一个“PK专区”分组，
 * 空列表不成组。每组的子项每行两个主播海报，组标题的频道类型由 getChannelType 给出（0 精选、1 推荐、2 新人、3 PK、4 热门）
 */
public class LiveGroupAdapter extends BaseExpandableListAdapter {

	private static final String[] TITLES = {"今日精选", "推荐主播", "优质新人", "PK专区", "热门主播"};

	private Activity context;
	private List<List<AnchorInfo>> groups = new ArrayList<List<AnchorInfo>>();
	private List<Integer> channelTypes = new ArrayList<Integer>();
	private DisplayImageOptions options;

	public LiveGroupAdapter(Activity context, List<AnchorInfo> excelList, List<AnchorInfo> recommendList,
			List<AnchorInfo> newList, List<AnchorInfo> pkAnchorList, List<AnchorInfo> pkShowList,
			List<AnchorInfo> hotList) {
		this.context = context;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
		addGroup(0, excelList, null);
		addGroup(1, recommendList, null);
		addGroup(2, newList, null);
		addGroup(3, pkAnchorList, pkShowList);
		addGroup(4, hotList, null);
	}

	/**
	 * The hot list is appended to in place by later pages, so a single list is kept as given
	 * rather than copied.
	 */
	private void addGroup(int channelType, List<AnchorInfo> first, List<AnchorInfo> second) {
		List<AnchorInfo> group;
		if (second == null) {
			group = first;
		} else {
			group = new ArrayList<AnchorInfo>();
			if (first != null) {
				group.addAll(first);
			}
			group.addAll(second);
		}
		if (group != null && group.size() > 0) {
			groups.add(group);
			channelTypes.add(channelType);
		}
	}

	public int getChannelType(int groupPosition) {
		return channelTypes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (groups.get(groupPosition).size() + 1) / 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition * 2);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(TITLES[getChannelType(groupPosition)]);
		convertView.findViewById(R.id.tv_group_more).setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		AnchorListAdapter2.RowHolder holder;
		if (convertView == null) {
			holder = new AnchorListAdapter2.RowHolder();
			convertView = View.inflate(context, R.layout.item_anchor_grid, null);
			holder.left = new AnchorListAdapter2.CellHolder(convertView.findViewById(R.id.item_left));
			holder.right = new AnchorListAdapter2.CellHolder(convertView.findViewById(R.id.item_right));
			convertView.setTag(holder);
		} else {
			holder = (AnchorListAdapter2.RowHolder) convertView.getTag();
		}
		List<AnchorInfo> group = groups.get(groupPosition);
		boolean pk = getChannelType(groupPosition) == 3;
		AnchorListAdapter2.bindCell(context, holder.left, group.get(childPosition * 2), options, pk, false);
		AnchorListAdapter2.bindCell(context, holder.right,
				group.size() > childPosition * 2 + 1 ? group.get(childPosition * 2 + 1) : null, options, pk, false);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
