/*
 * Shows a read-only list of anchors in the item_anchor row, with the action button hidden and rows
 * recycled through a ViewHolder kept in the view tag. Unlike the other anchor lists, the info line
 * shows fixed reminder-on text instead of a viewer count. Rows set no click listener, so taps are
 * left to whoever owns the ListView. The list reference is taken at construction and has no
 * setter.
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
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通知管理页中订阅了开播提醒的主播：头像、昵称、等级和是否正在直播
 */
public class AnchorListAdapter3 extends BaseAdapter {

	private Activity context;
	private List<AnchorInfo> anchors;
	private DisplayImageOptions options;

	public AnchorListAdapter3(Activity context, List<AnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
		// The default avatar covers loading, empty URLs and failures, and bitmaps decode as
		// RGB_565.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_default_avatar).showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar).build();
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
			// The shared layout's action button is hidden once, when the row is first inflated,
			// and recycled rows keep it hidden.
			convertView.findViewById(R.id.tv_action).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnchorInfo anchor = anchors.get(position);
		holder.nickname.setText(anchor.getNickname());
		CommonUtils.setLevelIcon(anchor.getCreditLevel(), holder.level);
		holder.info.setText("开播提醒已开启");
		// Status 1 counts as live and shows the live badge; any other value hides it.
		holder.state.setVisibility(anchor.getStatus() == 1 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(anchor.getHeadimage(), holder.avatar, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView info;
		TextView state;
	}
}
