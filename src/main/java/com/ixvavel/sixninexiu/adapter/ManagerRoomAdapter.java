/*
 * Lists the rooms the user manages in item_anchor rows: the anchor's avatar, nickname, level icon,
 * room number, and a state view shown only while the room is live. Tapping a row enters that room
 * through CommonUtils.enterLiveRoom after a fast double-click check.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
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
 * “我管理的直播间”列表：主播头像、昵称、等级、房间号和是否在直播；点击进入该直播间
 */
public class ManagerRoomAdapter extends BaseAdapter {

	private Context context;
	private List<AnchorInfo> rooms;
	private DisplayImageOptions options;

	public ManagerRoomAdapter(Context context, List<AnchorInfo> rooms) {
		this.context = context;
		this.rooms = rooms;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		return rooms != null ? rooms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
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
			// The action button belongs to the manager list's use of this layout, so it is hidden
			// once here.
			convertView.findViewById(R.id.tv_action).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AnchorInfo room = rooms.get(position);
		holder.nickname.setText(room.getNickname());
		// The level icon comes from CommonUtils.setLevelIcon, using the credit level.
		CommonUtils.setLevelIcon(room.getCreditLevel(), holder.level);
		holder.info.setText("房间号:" + room.getRid());
		// The state view shows only for status 1; any other status removes it. It is set on every
		// bind so recycled rows stay correct.
		holder.state.setVisibility(room.getStatus() == 1 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(room.getHeadimage(), holder.avatar, options);
		// The click listener is replaced on each bind and captures this row's room.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that CommonUtils counts as a fast repeat is ignored, so the room is not
				// entered twice.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// enterLiveRoom takes an Activity, so when the adapter holds any other Context, a
				// tap does nothing.
				if (context instanceof Activity) {
					CommonUtils.enterLiveRoom((Activity) context, room);
				}
			}
		});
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
