/*
 * Keeps a live room's avatar strip in step with enter and leave messages. addViewer and
 * removeViewer change the constructor's list in place, so the caller's list changes too. Each
 * refreshes the view only when it changed something. Insertion keeps a list that is already
 * ordered by wealth level, highest first, in that order.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间顶部的观众头像条。用户进房消息加入观众（财富等级高的排在前面，已在列表中的不重复加入），
 * 离开消息按 uid 移除
 */
public class ViewerListAdapter extends BaseAdapter {

	private Activity context;
	private List<UserBase> viewers;
	private DisplayImageOptions options;

	public ViewerListAdapter(Activity context, List<UserBase> viewers) {
		this.context = context;
		this.viewers = viewers;
		options = FansRankAdapter.avatarOptions();
	}

	/**
	 * Adds the user of an enter message.
	 */
	public void addViewer(ChatMessage message) {
		// The list must not be null here. A uid that is already present ends the call with no
		// change and no refresh.
		for (UserBase user : viewers) {
			if (user.getUid() == message.getUid()) {
				return;
			}
		}
		UserBase viewer = new UserBase(message.getUid(), message.getNickname());
		viewer.setHeadimage120(message.getAvatarUrl120());
		viewer.setWealthlevel(message.getWealthlevel());
		viewer.setVipId(message.getVipId());
		viewer.setManagerLevel(message.getManagerLevel());
		int index = 0;
		// The new viewer goes after every viewer with an equal or higher level. With levels 10, 5,
		// 5, 2 and a new 5, index ends at 3, so among equals the earlier arrivals stay first.
		while (index < viewers.size() && viewers.get(index).getWealthlevel() >= viewer.getWealthlevel()) {
			index++;
		}
		viewers.add(index, viewer);
		notifyDataSetChanged();
	}

	public void removeViewer(long uid) {
		// Only the first matching uid is removed. An unknown uid changes nothing and triggers no
		// refresh.
		for (int i = 0; i < viewers.size(); i++) {
			if (viewers.get(i).getUid() == uid) {
				viewers.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return viewers != null ? viewers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return viewers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_viewer, null);
		}
		// No holder is kept, so the avatar view is looked up on every bind.
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		ImageLoader.getInstance().displayImage(viewers.get(position).getHeadimage120(), avatar, options);
		return convertView;
	}
}
