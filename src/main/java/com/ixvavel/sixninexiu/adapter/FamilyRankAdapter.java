/*
 * Binds a list of Family entries into item_family_rank rows showing rank, background image, badge,
 * name, head and member and anchor counts. The rank shown is the position plus one, so the list
 * must already be in ranking order. Rows are recycled through a ViewHolder stored in the tag.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Family;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 家族排行榜：名次、家族图片、徽章、家族名、族长和成员/主播人数
 */
public class FamilyRankAdapter extends BaseAdapter {

	private Activity context;
	private List<Family> families;
	private DisplayImageOptions options;

	public FamilyRankAdapter(Activity context, List<Family> families) {
		this.context = context;
		this.families = families;
		// family_head is shown while loading, for an empty uri and on failure, so a recycled row
		// shows the placeholder instead of the previous family's image until the new one arrives.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.family_head).showImageForEmptyUri(R.drawable.family_head)
				.showImageOnFail(R.drawable.family_head).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return families != null ? families.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a new row; recycled rows get their holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_family_rank, null);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_family_icon);
			holder.badge = (TextView) convertView.findViewById(R.id.tv_family_badge);
			holder.name = (TextView) convertView.findViewById(R.id.tv_family_name);
			holder.leader = (TextView) convertView.findViewById(R.id.tv_family_leader);
			holder.members = (TextView) convertView.findViewById(R.id.tv_family_members);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Family family = families.get(position);
		// The rank comes from the position, not from a field: the first item shows 1 and the tenth
		// shows 10.
		holder.rank.setText(String.valueOf(position + 1));
		holder.badge.setText(family.getFbadge());
		holder.name.setText(family.getFname());
		holder.leader.setText("族长：" + family.getNickname());
		// The counts are concatenated as returned; e.g. 30 members and 5 anchors read "成员 30  主播
		// 5".
		holder.members.setText("成员 " + family.getMembernum() + "  主播 " + family.getAnchornum());
		// fbackground is the image used as the row's family icon.
		ImageLoader.getInstance().displayImage(family.getFbackground(), holder.icon, options);
		return convertView;
	}

	private class ViewHolder {
		TextView rank;
		ImageView icon;
		TextView badge;
		TextView name;
		TextView leader;
		TextView members;
	}
}
