/*
 * Lists followed-anchor notifications from the application-wide
 * NineShowApplication.anchorNotifications list in reverse list order, with an extra system-message
 * row on top whenever NineShowApplication.activityNotifications is not empty. Each row sits in a
 * SwipeView that reveals a delete button; open rows are tracked in openSwipeViews so that only one
 * stays open and a tap or scroll first closes them instead of acting. Deleting a row updates the
 * shared lists and unread counters and sends "action_refersh_message_center", which this fragment
 * also receives to redraw. The adapter is rebuilt from the shared lists in onCreateView and
 * onResume, so changes made elsewhere appear on return.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SystemMsgActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.data.MessageCenter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.SwipeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 功能: 消息列表<消息中心>(主播&系统)
 */
public class MessageCenterFragment extends ReceiverFragment implements
		OnScrollListener {
	private View rootView;
	public MessageAdapter adapter;
	private ListView listView;
	public static final int SYSTEM_TYPE = 0;
	/**
	 * When true, row 0 is the system row and each anchor row sits one position later;
	 * refreshAdapter sets it from the activity list and the system delete clears it.
	 */
	public boolean hasSystemMessage = false;
	/**
	 * Rows whose SwipeView is open or starting to open, kept by swipeListener; while it is
	 * non-empty, content taps and scrolls close rows instead of doing their usual action.
	 */
	private ArrayList<SwipeView> openSwipeViews = new ArrayList<SwipeView>();

	private int position;

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates once and reuses the root, but refreshAdapter still runs on every call so the
		// rows match the shared lists each time the view is requested.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_messagelist, container,
					false);
			listView = (ListView) rootView.findViewById(R.id.msglist);
			View emptyView = rootView.findViewById(R.id.ns_emptyview);
			// The empty view shows only when getCount is 0, meaning no activity notifications and
			// no anchor notifications.
			listView.setEmptyView(emptyView);

		}
		refreshAdapter();

		return rootView;
	}

	private void refreshAdapter() {
		if (NineShowApplication.activityNotifications.size() > 0) {
			hasSystemMessage = true;

		} else {
			hasSystemMessage = false;
		}

		// The adapter keeps a reference to the shared anchorNotifications list, so removing an
		// entry from it and calling notifyAdapterChanged is enough to drop a row.
		adapter = new MessageAdapter(getActivity(),
				NineShowApplication.anchorNotifications);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		// Rebuilding recomputes hasSystemMessage, which getCount and getView read, so the system
		// row appears or vanishes to match the activity list on return.
		refreshAdapter();
		super.onResume();

	}

	private void closeSwipeViews() {

		for (int i = 0; i < openSwipeViews.size(); i++) {
			openSwipeViews.get(i).close();
		}

	}

	class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<AnchorNotification> notifications;
		private ViewHolder holder;

		public MessageAdapter(Context context, List<AnchorNotification> list) {
			super();
			this.context = context;
			this.notifications = list;
			// Newest first: getView reads the shared list from its end, so the list itself keeps its
			// order however often the adapter is rebuilt.
		}

		/**
		 * Appends to the list getView reads from its end, so an added notification shows as the
		 * first anchor row once the adapter is notified.
		 */
		public void addNotification(AnchorNotification anchorNotification) {
			if (notifications != null) {
				notifications.add(anchorNotification);
			}
		}

		@Override
		public int getCount() {
			// With 3 anchor notifications and a system message this gives 4 rows.
			return hasSystemMessage ? notifications.size() + 1
					: notifications.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.ns_anchormessage_item, null);
			}

			holder = getHolder(convertView);
			if (hasSystemMessage && position == 0) {

				// Resets a recycled row that may have been left swiped open while showing another
				// item.
				holder.swipeView.fastClose();
				holder.titleView.setText("系统消息");
				// The system row shows only the first activity notification, and its body falls
				// back to the title when the body is null.
				holder.timeView.setText(formatTime(NineShowApplication.activityNotifications
						.get(0).getTime()));

				holder.avatarView.setImageResource(R.drawable.system_icon);

				if (NineShowApplication.activityNotifications.get(0).getBody() == null) {
					holder.bodyView.setText(NineShowApplication.activityNotifications
							.get(0).getTitle());
				} else {
					holder.bodyView.setText(NineShowApplication.activityNotifications
							.get(0).getBody());
				}
				holder.deleteButton.setText("删除");
				holder.swipeView.setOnSwipeStatusChangeListener(swipeListener);

				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.swipeView.fastClose();

						// Deleting the system row drops every activity notification at once and
						// resets the unread activity count to 0. The broadcast below also reaches
						// this fragment's own onReceive.
						NineShowApplication.activityNotifications.clear();

						NineShowApplication.unreadActivities = 0;
						notifyAdapterChanged();
						EventBus.getInstance().sendBroadcast("action_refersh_message_center",
								1048581, null);
						hasSystemMessage = false;
					}
				});

				holder.contentLayout.setOnClickListener(new OnClickListener( ) {

					@Override
					public void onClick(View v) {
						// A tap while any row is open only closes the open rows; with none open it
						// opens SystemMsgActivity.
						if (openSwipeViews.size() > 0) {
							closeSwipeViews();
						} else {

							Intent intent = new Intent(getActivity(),
									SystemMsgActivity.class);
							startActivity(intent);
						}

					}
				});

			} else {
				// Removing the system row's offset and reading from the list's end maps rows to
				// entries: with a system row and 3 notifications, row 1 becomes 0 and reads index
				// 3 - 1 - 0 = 2, and row 3 reads index 0.
				if (hasSystemMessage) {
					position = position - 1;
				}

				final AnchorNotification notification = notifications
						.get(notifications.size() - 1 - position);
				holder.swipeView.fastClose();
				holder.titleView.setText(notification.getName());
				holder.timeView.setText(formatTime(notification.getTime()));
				NineShowApplication.displayImage(holder.avatarView,
						notification.getAvatar());

				// A null body falls back to a generated line built from the anchor's name.
				if (notification.getBody() == null) {
					holder.bodyView.setText("您关注的主播"
							+ notification.getName() + "开播了,快来围观吧!");
				} else {
					holder.bodyView.setText(notification.getBody());
				}
				holder.deleteButton.setText("删除");
				holder.swipeView.setOnSwipeStatusChangeListener(swipeListener);

				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						holder.swipeView.fastClose();

						// 更改未读主播数目
						if (NineShowApplication.anchorNotifications != null) {
							// getClicked must be non-null; the unread anchor count drops by one
							// either way, and an unclicked entry also cancels the status-bar
							// notification with id 3.
							if (notification.getClicked().equals("false")) {
								NineShowApplication.unreadAnchors--;
								NotificationManager notificationManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(3);

							} else {
								NineShowApplication.unreadAnchors--;
							}

						}

						// Removal from the shared list and from MessageCenter storage happens only
						// with a logged-in user, while the counter change above and the broadcast
						// below happen regardless.
						if (NineShowApplication.mUserBase != null) {
							NineShowApplication.anchorNotifications
									.remove(notification);
							MessageCenter.getInstance(context).deleteNotification(
									notification);
							notifyAdapterChanged();
						}
						EventBus.getInstance()
								.sendBroadcast("action_refersh_message_center",
										1048581,
										null);

					}
				});
				holder.contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (openSwipeViews.size() > 0) {
							closeSwipeViews();
						} else {

							// The host image fills both the poster and the 120 head image, status
							// "1" maps to 1 and any other value to 0, so getStatus must be
							// non-null; the bundle carries the AnchorInfo as mb_anchor with
							// notificationtype 0 and the notification itself.
							AnchorInfo anchorInfo = new AnchorInfo();
							anchorInfo.setRid((notification.getRoomid()));
							anchorInfo.setPhonehallposter(notification
									.getHostimage());
							anchorInfo.setHeadimage120(notification
									.getHostimage());
							anchorInfo.setStatus(notification.getStatus()
									.equals("1") ? 1 : 0);
							anchorInfo.setRoomType(notification.getRoom_type());
							Bundle b = new Bundle();
							b.putSerializable("mb_anchor", anchorInfo);
							b.putInt("notificationtype", 0);
							b.putSerializable("notification", notification);
							CommonUtils.startLiveRoom(context, b);
						}

					}
				});

				holder.contentLayout
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {

								// Runs the same delete steps as the delete button, but only after
								// the confirmation dialog; the payMoney argument of confirm is not
								// used.
								CommonUtils.showConfirmDialog(context, "您确定删除该条信息吗？", AppConstants.DIALOG_TYPE_CONFIRM,
												new CommonUtils.ConfirmCallback() {
													public void confirm(String payMoney) {

														// 更改未读主播数目
														if (NineShowApplication.anchorNotifications != null) {
															if (notification.getClicked().equals("false")) {
																NineShowApplication.unreadAnchors--;
																NotificationManager notificationManager = (NotificationManager) context
																		.getSystemService(Context.NOTIFICATION_SERVICE);
																notificationManager
																		.cancel(3);

															} else {
																NineShowApplication.unreadAnchors--;
															}

														}

														if (NineShowApplication.mUserBase != null) {
															NineShowApplication.anchorNotifications
																	.remove(notification);
															MessageCenter.getInstance(
																	context).deleteNotification(
																	notification);
															notifyAdapterChanged();
														}
														EventBus
																.getInstance()
																.sendBroadcast("action_refersh_message_center",
																		1048581,
																		null);
													}

													@Override
													public void cancle() {

													}
												});

								// Returning true consumes the long press, so the content click
								// listener does not also fire and open the live room.
								return true;
							}
						});

			}

			return convertView;
		}

		private ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The holder is cached in the view's tag, so the findViewById lookups run once per
			// inflated row and recycled rows reuse them.
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			return holder;
		}

		class ViewHolder {
			SwipeView swipeView;
			LinearLayout contentLayout;
			TextView deleteButton;
			TextView titleView;
			TextView timeView;
			CircularImageView avatarView;
			TextView bodyView;

			public ViewHolder(View convertView) {
				this.swipeView = (SwipeView) convertView
						.findViewById(R.id.swipeView);
				this.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.content);
				this.deleteButton = (TextView) convertView
						.findViewById(R.id.delete);
				this.titleView = (TextView) convertView
						.findViewById(R.id.anchor_title);
				this.timeView = (TextView) convertView
						.findViewById(R.id.anchor_time);
				this.avatarView = (CircularImageView) convertView
						.findViewById(R.id.anchor_image);
				this.bodyView = (TextView) convertView
						.findViewById(R.id.anchor_content);
			}
		}
	}

	/**
	 * 将秒级时间戳格式化为 "MM月dd日"，空值返回空串
	 */
	public String formatTime(String time) {
		String showTime = "";
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			// Seconds become milliseconds for Date, and a non-numeric string makes parseLong throw
			// NumberFormatException; the day follows the device time zone, so "0" gives 01月01日 at
			// UTC but 12月31日 in zones west of it.
			long timeStampSec = Long.parseLong(time);
			Date date = new Date(timeStampSec * 1000);
			showTime = format.format(date);

		}
		return showTime;
	}

	SwipeView.SwipeStatusListener swipeListener = new SwipeView.SwipeStatusListener() {

		@Override
		public void onOpen(SwipeView sv) {

			// Closes every other tracked row and adds this one once, so at most one row stays
			// open.
			for (int i = 0; i < openSwipeViews.size(); i++) {
				if (openSwipeViews.get(i) != sv) {
					openSwipeViews.get(i).close();
				}

			}
			if (!openSwipeViews.contains(sv)) {
				openSwipeViews.add(sv);
			}

		}

		@Override
		public void onClose(SwipeView sv) {
			openSwipeViews.remove(sv);
		}

		@Override
		public void onStartOpen(SwipeView sv) {
			// Closes tracked rows as soon as a new swipe starts, then tracks the new row at once,
			// so content taps count as closing taps from this point.
			closeSwipeViews();
			if (!openSwipeViews.contains(sv)) {
				openSwipeViews.add(sv);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change closes open rows, so no row stays swiped open while the list
		// moves.
		if (openSwipeViews.size() > 0) {
			closeSwipeViews();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// 更新
	public void notifyAdapterChanged() {
		// The null check matters because onDestroy drops the adapter while broadcasts and click
		// handlers can still call this.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 消息广播
	 */
	@Override
	public void onReceive(String action, int from, Bundle b) {
		super.onReceive(action, from, b);
		if (action.equals("action_refersh_message_center")) {
			notifyAdapterChanged();
		}
	}

	/**
	 * 注册广播action
	 */
	@Override
	public void addFilterActions(IntentFilter filter) {
		super.addFilterActions(filter);
		filter.addAction("action_refersh_message_center");
	}

	/**
	 * 注册广播标记
	 */
	@Override
	public boolean shouldRegisterReceiver() {
		return true;
	}

	/**
	 * 资源释放
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the adapter makes later notifyAdapterChanged calls do nothing.
		if (adapter != null) {
			adapter = null;
		}
	}

	/**
	 * 页面name
	 */
	@Override
	public String getPageName() {
		return "消息列表";
	}
}
