/*
 * Builds an expandable list of anchor groups for the live hall or, through channels, for the
 * channel page. Each group's anchor list, title, channel type and PK flag are stored in four
 * parallel lists that addGroup appends to together. Each child is a row of two anchors, and
 * getChildView draws both cells with AnchorListAdapter2's row and cell holders and its bindCell.
 * Empty lists get no group, so group positions are not fixed, and callers must ask getChannelType
 * for a position instead of assuming one.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直播大厅分组列表。六个列表依次为：精选、推荐、新人、PK明星、PK秀、热门；两个PK列表合成一个“PK专区”分组，
 * 空列表不成组。每组的子项每行两个主播海报，组标题的频道类型由 getChannelType 给出（0 精选、1 推荐、2 新人、3 PK、4 热门）。
 * 频道页的分组列表由 channels 建立
 */
public class LiveGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * These are the hall group titles; the public constructor pairs them in order with channel
	 * types 0 to 4.
	 */
	private static final String[] TITLES = {"今日精选", "推荐主播", "优质新人", "PK专区", "热门主播"};
	/** 频道页的六个频道及其在 MoreTypeFragment 中的频道类型（与频道页列表头的入口相同；新人、PK 为同名的页） */
	private static final String[] CHANNEL_TITLES = {"女神", "劲爆", "好声音", "萌妹子", "新人", "PK"};
	/**
	 * This array runs parallel to CHANNEL_TITLES, so index i gives that title's channel type. Both
	 * 萌妹子 and PK map to 3.
	 */
	private static final int[] CHANNEL_TYPES = {0, 1, 2, 3, 4, 3};

	private Activity context;
	/**
	 * groups, titles, channelTypes and pkGroups share indexes: entry i of each describes group
	 * position i.
	 */
	private List<List<AnchorInfo>> groups = new ArrayList<List<AnchorInfo>>();
	private List<String> titles = new ArrayList<String>();
	private List<Integer> channelTypes = new ArrayList<Integer>();
	private List<Boolean> pkGroups = new ArrayList<Boolean>();
	private DisplayImageOptions options;

	/**
	 * The public constructor and channels call this first and then add their own groups.
	 */
	private LiveGroupAdapter(Activity context) {
		this.context = context;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).build();
	}

	public LiveGroupAdapter(Activity context, List<AnchorInfo> excelList, List<AnchorInfo> recommendList,
			List<AnchorInfo> newList, List<AnchorInfo> pkAnchorList, List<AnchorInfo> pkShowList,
			List<AnchorInfo> hotList) {
		this(context);
		addGroup(TITLES[0], 0, false, excelList, null);
		addGroup(TITLES[1], 1, false, recommendList, null);
		addGroup(TITLES[2], 2, false, newList, null);
		// The PK stars and PK show lists are merged into one group. For example, 2 and 3 anchors
		// make one group of 5, which is 3 rows.
		addGroup(TITLES[3], 3, true, pkAnchorList, pkShowList);
		addGroup(TITLES[4], 4, false, hotList, null);
	}

	/**
	 * 频道页：女神、劲爆、好声音、萌妹子、新人、PK 六个频道各成一组（空列表不成组），组标题为频道名
	 */
	public static LiveGroupAdapter channels(Activity context, List<AnchorInfo> goddess, List<AnchorInfo> madden,
			List<AnchorInfo> voice, List<AnchorInfo> meng, List<AnchorInfo> newrec, List<AnchorInfo> pk) {
		LiveGroupAdapter adapter = new LiveGroupAdapter(context);
		List<List<AnchorInfo>> lists = Arrays.asList(goddess, madden, voice, meng, newrec, pk);
		for (int i = 0; i < lists.size(); i++) {
			// The PK flag comes from an identity comparison, so it is set for whichever slot holds
			// the same list object as pk.
			adapter.addGroup(CHANNEL_TITLES[i], CHANNEL_TYPES[i], lists.get(i) == pk, lists.get(i), null);
		}
		return adapter;
	}

	/**
	 * The hot list is appended to in place by later pages, so a single list is kept as given
	 * rather than copied.
	 */
	private void addGroup(String title, int channelType, boolean pk, List<AnchorInfo> first, List<AnchorInfo> second) {
		List<AnchorInfo> group;
		// When two lists are given, a new list is built from them. A null first list is skipped,
		// but the second list is expected to be non-null here.
		if (second == null) {
			group = first;
		} else {
			group = new ArrayList<AnchorInfo>();
			if (first != null) {
				group.addAll(first);
			}
			group.addAll(second);
		}
		// A null or empty result adds nothing to any of the four lists, which keeps them aligned.
		// For example, an empty recommend list makes 优质新人 group 1, and getChannelType(1) then
		// returns 2.
		if (group != null && group.size() > 0) {
			groups.add(group);
			titles.add(title);
			channelTypes.add(channelType);
			pkGroups.add(pk);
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
		// This rounds up: 5 anchors give 3 rows, and the last row holds one anchor.
		return (groups.get(groupPosition).size() + 1) / 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the left anchor of the row, the one at index childPosition * 2.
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
		// Ids are positions, and group positions shift when empty lists are skipped.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(titles.get(groupPosition));
		// The "more" view is made visible on every bind, so a recycled title view shows it too.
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
		boolean pk = pkGroups.get(groupPosition);
		// The left index is always in range, because getChildrenCount only counts rows whose first
		// index exists.
		AnchorListAdapter2.bindCell(context, holder.left, group.get(childPosition * 2), options, pk, false);
		// For an odd-sized group the last row has no right anchor. For example, size 5 and row 2
		// ask for index 5, so null is passed.
		AnchorListAdapter2.bindCell(context, holder.right,
				group.size() > childPosition * 2 + 1 ? group.get(childPosition * 2 + 1) : null, options, pk, false);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as whole list items.
		return false;
	}
}
