/*
 * Fills the grid of the live room's "more" panel: position i shows iconIds[i] with labels[i]. Each
 * bind tags the cell with its icon id under R.id.tag_live_more. It also sets a click listener that
 * hands the cell to whichever OnItemClickListener is set at click time.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.List;

/**
 * 直播间“更多”面板的功能格子：图标和名称两个列表一一对应。
 * 每个格子以 R.id.tag_live_more 为键保存自己的图标 id，点击时把格子交给监听者，由它按图标 id 区分功能
 */
public class LiveMoreAdapter extends BaseAdapter {

	private Activity context;
	private List<Integer> iconIds;
	private List<String> labels;
	private ScaleLinearLayout.OnItemClickListener listener;

	public LiveMoreAdapter(Activity context, List<Integer> iconIds, List<String> labels) {
		this.context = context;
		this.iconIds = iconIds;
		this.labels = labels;
	}

	public void setOnItemClickListener(ScaleLinearLayout.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The row count follows the icon list; if labels is shorter, the extra cells get an empty
		// label.
		return iconIds != null ? iconIds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return iconIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the icon's resource id, so callers can tell functions apart by id as well
		// as by the tag.
		return iconIds.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_live_more, null);
		}
		int iconId = iconIds.get(position);
		((ImageView) convertView.findViewById(R.id.iv_live_more)).setImageResource(iconId);
		((TextView) convertView.findViewById(R.id.tv_live_more)).setText(position < labels.size() ? labels.get(position) : "");
		convertView.setTag(R.id.tag_live_more, iconId);
		// The listener field is read when the click happens, so a listener set after binding still
		// takes effect. With no listener set, a click does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v);
				}
			}
		});
		return convertView;
	}
}
