/*
 * Lists push activity notifications from the application-wide activityNotifications list, newest
 * first, without reordering that shared list. Opening the page resets the unread counter, and
 * onResume notifies the adapter so items added while away appear. Tapping an item marks it clicked
 * and, when it has a url, opens AdvertiseActivity with the url and title.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 系统消息：推送来的活动通知，最新的在上；点开有链接的消息进入活动页
 */
public class SystemMsgFragment extends ReceiverFragment {

	private View rootView;
	private ListView listView;
	private TextView noDataText;
	private MsgAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the cached views elsewhere, a new view is inflated on every call.
		rootView = inflater.inflate(R.layout.system_msg_layout, container, false);
		((TextView) rootView.findViewById(R.id.title)).setText("系统消息");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		listView = (ListView) rootView.findViewById(R.id.listview);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		// The no-data text shows automatically whenever the adapter reports zero items.
		listView.setEmptyView(noDataText);
		// The adapter keeps the shared list itself, not a copy, so additions show up after
		// notifyDataSetChanged.
		adapter = new MsgAdapter(NineShowApplication.activityNotifications);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityNotification notification = (ActivityNotification) adapter.getItem(position);
				// Every tapped item is marked clicked, even one without a url to open.
				notification.setClicked("true");
				if (!TextUtils.isEmpty(notification.getUrl())) {
					Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
					intent.putExtra("url", notification.getUrl());
					intent.putExtra("title", notification.getTitle());
					intent.putExtra("advertiseMentTitle", notification.getTitle());
					startActivity(intent);
				}
			}
		});
		// 进入系统消息即视为已读
		NineShowApplication.unreadActivities = 0;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getPageName() {
		return "系统消息";
	}

	class MsgAdapter extends BaseAdapter {
		private List<ActivityNotification> notifications;

		MsgAdapter(List<ActivityNotification> notifications) {
			this.notifications = notifications;
		}

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			// 列表按时间倒序显示，共享的通知列表本身不动
			return notifications.get(notifications.size() - 1 - position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused; all three texts are set on every call, so no text from
				// an earlier item remains.
				convertView = View.inflate(getActivity(), R.layout.system_msg_item, null);
			}
			ActivityNotification notification = (ActivityNotification) getItem(position);
			((TextView) convertView.findViewById(R.id.tv_msg_title)).setText(notification.getTitle());
			((TextView) convertView.findViewById(R.id.tv_msg_body)).setText(
					notification.getBody() == null ? notification.getTitle() : notification.getBody());
			((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(formatTime(notification.getTime()));
			return convertView;
		}
	}

	/**
	 * 秒级时间戳格式化为 "MM月dd日"，空值或非数字返回空串
	 */
	private String formatTime(String time) {
		// isDigitsOnly rejects signs and dots, so negative or decimal values also give an empty
		// string.
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return "";
		}
		// The seconds are multiplied by 1000 because Date takes milliseconds; formatting uses the
		// device's default time zone and locale.
		return new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(time) * 1000));
	}
}
