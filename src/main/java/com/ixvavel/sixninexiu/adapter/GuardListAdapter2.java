/*
 * Shows the anchors the user guards as item_guard rows, reusing GuardListAdapter.GuardHolder with
 * the avatar hidden. Each row shows the anchor's nickname with the room number and a live or
 * not-live label.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.GuardItem;

import java.util.List;

/**
 * “我的守护”列表：我守护的主播昵称、房间号和是否在直播。点击行由页面进入该主播的直播间
 */
public class GuardListAdapter2 extends BaseAdapter {

	private List<GuardItem> items;
	private Activity context;
	private Handler handler;

	public GuardListAdapter2(List<GuardItem> items, Activity context, Handler handler) {
		this.items = items;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardListAdapter.GuardHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_guard, null);
			holder = new GuardListAdapter.GuardHolder(convertView);
			// The avatar is hidden once, at inflation, and no image is ever loaded into it.
			holder.avatar.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (GuardListAdapter.GuardHolder) convertView.getTag();
		}
		GuardItem item = items.get(position);
		// For example, nickname "A" with rid 123 shows "A（房间号:123）".
		holder.nickname.setText(item.getAnchor_nickname() + "（房间号:" + item.getRid() + "）");
		// Comparing from the literal side means a null value shows "未开播" instead of throwing.
		holder.state.setText("1".equals(item.getAnchor_isplay()) ? "直播中" : "未开播");
		return convertView;
	}
}
