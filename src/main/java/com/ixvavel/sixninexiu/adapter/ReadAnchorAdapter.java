/*
 * Shows the anchors the user has viewed, each with avatar, nickname, level, room number, a live
 * marker and a follow button. The list can be swapped with setData, and the follow button appears
 * only once setListener supplies a listener. Each bind gives the row and the button fresh click
 * handlers tied to that row's anchor. The button goes to the listener; the row opens the live room
 * if the anchor is live and the anchor's home page if not.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 浏览历史：看过的主播（头像、昵称、等级、是否在直播）和关注按钮。
 * 点击行进入直播间（未开播时进入主播主页），关注按钮交给监听者处理
 */
public class ReadAnchorAdapter extends BaseAdapter {

	/**
	 * 关注/取消关注某个看过的主播；完成后由页面调用 HistoryFragment.updateSubscribeState 刷新按钮
	 */
	public interface ReadAnchorAdapterListener {
		void onSubscribe(ReadAnchorInfo anchor);
	}

	private List<ReadAnchorInfo> data;
	private Context context;
	/**
	 * Null until setListener is called; while it is null the follow button is hidden.
	 */
	private ReadAnchorAdapterListener listener;
	private DisplayImageOptions options;

	public ReadAnchorAdapter(List<ReadAnchorInfo> data, Context context) {
		this.data = data;
		this.context = context;
		options = FansRankAdapter.avatarOptions();
	}

	/**
	 * Takes effect on the next bind, so the list needs a refresh to show or hide the buttons.
	 */
	public void setListener(ReadAnchorAdapterListener listener) {
		this.listener = listener;
	}

	public List<ReadAnchorInfo> getData() {
		return data;
	}

	/**
	 * Only the reference changes; the caller must call notifyDataSetChanged for the list to show
	 * the new data.
	 */
	public void setData(List<ReadAnchorInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
			holder.action = (TextView) convertView.findViewById(R.id.tv_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReadAnchorInfo anchor = data.get(position);
		holder.nickname.setText(anchor.getNickname());
		CommonUtils.setLevelIcon(anchor.getCreditlevel(), holder.level);
		holder.info.setText("房间号:" + anchor.getRid());
		// isplay 1 means live; the same value picks the tap target below.
		holder.state.setVisibility(anchor.getIsplay() == 1 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(anchor.getHeadimage(), holder.avatar, options);

		holder.action.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		// The label follows isIssubscribe on each bind, so a follow change shows once the list is
		// refreshed.
		holder.action.setText(anchor.isIssubscribe() ? "已关注" : "关注");
		// Handlers are reset on every bind; otherwise a recycled row would act on the anchor it
		// showed before.
		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSubscribe(anchor);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A quick repeated tap is dropped, so one gesture does not open two screens.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (anchor.getIsplay() == 1) {
					CommonUtils.enterLiveRoom(context, anchor.getRoomType(), anchor.getRid(), anchor.getIsplay(),
							anchor.getNickname());
				} else {
					Intent intent = new Intent(context, SubPageActivity.class);
					// SubPageActivity is told which fragment to host, and the fragment receives
					// the anchor's uid as text.
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", String.valueOf(anchor.getArtistuid()));
					intent.putExtras(bundle);
					// Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a
					// context that is not an Activity.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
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
		TextView action;
	}
}
