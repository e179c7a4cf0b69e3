/*
 * Receives push-service broadcasts and turns them into app state and system notifications. The
 * "action" extra selects the case: 10001 carries a JSON payload, and 10002 delivers the client id,
 * which is stored in NineShowApplication and AppSession. Within the payload, msgtype 2
 * (followed-anchor status) is handed to NotificationIconService, and msgtype 3 (activity push) is
 * posted directly through NotificationManager. For users with a user base, payloads are also saved
 * to MessageCenter, added to static in-memory lists with unread counters, and announced by an
 * EventBus broadcast. The static lastReceiveTime, shared by every instance, throttles notification
 * sound.
 */
package com.ixvavel.sixninexiu.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.common.AppSession;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.data.MessageCenter;
import com.ixvavel.sixninexiu.config.PushSettings;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.service.NotificationIconService;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GeTuiBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 最后接收推送的时间
	 */
	public static long lastReceiveTime = System.currentTimeMillis();

	/**
	 * A missing "action" key reads as 0 and falls to default, so unknown broadcasts are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) {

			return;
		}

		Bundle extras = intent.getExtras();

		if (extras == null) {

			return;
		}

		int what = extras.getInt("action");

		switch (what) {

		case 10001:

			// new String(bytes) uses the platform default charset, which on Android is UTF-8.
			byte[] bytes = extras.getByteArray("payload");
			if (bytes != null) {

				String message = new String(bytes);
				try {
					JSONObject object = new JSONObject(message);
					Log.i("GeTuiBroadcastReceiver", "object = " + object);

					int type = object.optInt("msgtype");
					Log.i("GeTuiBroadcastReceiver", "type = " + type);

					String title = object.optString("title");
					String messageBody = object.optString("body");
					String sn = object.optString("sn");
					// Each parsed payload is reported with its sn before msgtype is checked, so
					// unhandled types are still reported.
					StatsReporter.getInstance().reportPush( 0, sn );

					// 是否提示声音 每十秒只提示一次声音
					boolean notifysound = true;

					// The timestamp is updated on every push, silent or not. Pushes at t and t+4 s
					// make the second one silent, and a third at t+15 s sounds again. Pushes
					// arriving every 5 s stay silent after the first. Since the field starts at
					// class-load time, a push within ten seconds of that load is also silent.
					if ((System.currentTimeMillis() - lastReceiveTime) < 10 * 1000l) {

						notifysound = false;
					}
					lastReceiveTime = System.currentTimeMillis();

					// Both flags stay false when the account manager is null, which sends the
					// pushes down the not-logged-in paths below.
					boolean isUnderLogin = false;
					boolean isUnderLoginV = false;

					if (NineShowApplication.mAccountManager != null) {

						isUnderLogin = NineShowApplication.mAccountManager
								.isLoggedIn();
						isUnderLoginV = NineShowApplication.mAccountManager
								.hasUserBase();
					}
					switch (type) {
					case 2: {// 关注的主播上下线推送

						PushSettings mPushSettings = new PushSettings(context);

						// With the follow switch off or the user logged out, the push is dropped
						// after being reported.
						if (mPushSettings.isFollowPushEnabled() && isUnderLogin) {// 关注推送的开关

							AnchorNotification notification = buildAnchorNotification(object);
							Anchor anchor = buildAnchor(object);

							// Without a user base nothing is saved or counted, and the service
							// receives the status "offline".
							if (!isUnderLoginV) {

								Log.i("GeTuiBroadcastReceiver", "NineShowApplication.mUserBase==NULL");

								startNotificationService(context, anchor, title, messageBody, notification, "offline", sn, notifysound);
								return;
							}
							
							// Marks the entry unread, counts it, persists it, keeps it in the
							// in-memory list and broadcasts a message-center refresh before
							// starting the service with "online".
							notification.setClicked("false");
							NineShowApplication.unreadAnchors ++;
							MessageCenter.getInstance(context).save(notification);
							NineShowApplication.anchorNotifications.add(notification);
							EventBus.getInstance().sendBroadcast("action_refersh_message_center", 1048581, null);

							startNotificationService(context, anchor, title, messageBody, notification, "online", sn, notifysound);
						}
					}
						break;
					case 3: {// 启动广告推送

						Notification mainNotification = null;

						PushSettings pushSettings = new PushSettings(
								context);
						NotificationManager nm = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Without a user base the tap opens MainTabActivity and nothing is saved
						// to MessageCenter. Sound and vibration here also honour the ten-second
						// throttle.
						if(!isUnderLoginV) {

							final ActivityNotification activityNotification1 = buildActivityNotification(context, title, object);
							Intent signIntent  = new Intent(context, MainTabActivity.class);
							int notifyNum = -1;
							PendingIntent pendingIntent = buildPendingIntent(context, signIntent, true, notifyNum, sn, object, title, activityNotification1);
							// API 16 and later use NotificationCompat with maximum priority, and
							// older releases use the Notification constructor with
							// setLatestEventInfo.
							if (Build.VERSION.SDK_INT >= 16) {

								mainNotification = new NotificationCompat.Builder(context)
										.setTicker("活动通知")
										.setSmallIcon(R.drawable.logo)
										.setContentTitle(title)
										.setContentText(messageBody)
										.setAutoCancel(true).setPriority(Notification.PRIORITY_MAX)
										.build();
								mainNotification.contentIntent = pendingIntent;

								if (pushSettings.isSoundEnabled() && notifysound) {

									// 设置声音
									mainNotification.defaults |= Notification.DEFAULT_SOUND;
								} else {

									mainNotification.sound = null;
								}
								// This path only clears vibrate when the setting is off or the
								// sound is throttled; it adds no vibration default of its own.
								if (!pushSettings.isVibrateEnabled() || !notifysound) {

									mainNotification.vibrate = null;
								}
								
								// Every activity push uses notification id 2, so a newer one
								// replaces the one still shown.
								nm.notify(2, mainNotification);
								
							} else {

								mainNotification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
								mainNotification.tickerText = "活动通知";
								mainNotification.setLatestEventInfo(context, title, messageBody, pendingIntent);
								mainNotification.flags = 0x10;// Notification.FLAG_AUTO_CANCEL
								if (pushSettings.isSoundEnabled() && notifysound) {
									// 设置声音
									mainNotification.defaults |= Notification.DEFAULT_SOUND;
								} else {

									mainNotification.sound = null;
								}
								if (!pushSettings.isVibrateEnabled() || !notifysound) {

									mainNotification.vibrate = null;
								}

								nm.notify(2, mainNotification);
							}
							// Returns so the unread counter and MessageCenter steps below are
							// skipped.
							return;
						}
						
						// On the logged-in path the notification is stored with its body, unread
						// flag and time, and tapping it opens AdvertiseActivity.
						ActivityNotification activityNotification = buildActivityNotification(context, title, object);
						activityNotification.setBody(messageBody);
						activityNotification.setClicked("false");
						activityNotification.setTime(object.optString("time"));
						
						NineShowApplication.unreadActivities ++ ;
						MessageCenter.getInstance(context).save(activityNotification);
						
						NineShowApplication.activityNotifications.add(activityNotification);
						
						EventBus.getInstance().sendBroadcast("action_refersh_message_center", 1048581, null);
						
						Intent signIntent  = new Intent(context, AdvertiseActivity.class);
						int notifyNum = 1;
						PendingIntent pendingIntent = buildPendingIntent(context, signIntent, false, notifyNum, sn, object, title, activityNotification);


						if (Build.VERSION.SDK_INT >= 16) {

							mainNotification = new NotificationCompat.Builder(context)
									.setTicker("活动通知")
									.setSmallIcon(R.drawable.logo)
									.setContentTitle(title)
									.setContentText(messageBody)
									.setAutoCancel(true).setPriority(Notification.PRIORITY_MAX)
									.build();
							mainNotification.contentIntent = pendingIntent;

							// Here sound and vibration follow only the settings, without the
							// ten-second throttle, and vibration is switched on through
							// DEFAULT_VIBRATE.
							if (pushSettings.isSoundEnabled()) {

								// 设置声音
								mainNotification.defaults |= Notification.DEFAULT_SOUND;
							} else {

								mainNotification.sound = null;
							}
							if (pushSettings.isVibrateEnabled()) {

								// 设置震动
								mainNotification.defaults |= Notification.DEFAULT_VIBRATE;
							} else {

								mainNotification.vibrate = null;
							}

							nm.notify(2, mainNotification);

						} else {

							mainNotification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
							mainNotification.tickerText = "活动通知";
							mainNotification.setLatestEventInfo(context, title, messageBody, pendingIntent);
							mainNotification.flags = 0x10;// Notification.FLAG_AUTO_CANCEL
							if (pushSettings.isSoundEnabled() ) {
								// 设置声音
								mainNotification.defaults |= Notification.DEFAULT_SOUND;
							} else {

								mainNotification.sound = null;
							}
							if (pushSettings.isVibrateEnabled() ) {
								// 设置震动
								mainNotification.defaults |= Notification.DEFAULT_VIBRATE;
							} else {

								mainNotification.vibrate = null;
							}

							nm.notify(2, mainNotification);
						}
					}
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		// Client-id registration writes the id to both NineShowApplication.cid and AppSession; a
		// missing extra stores null in both.
		case 10002: {

			// 获取CID
			String cid = extras.getString("clientid");

			Log.i("GeTuiBroadcastReceiver", "CID = " + cid);

			NineShowApplication.cid = cid;

			AppSession.getInstance().setClientId(cid);
		}

			break;
		default:
			break;
		}
	}

	/**
	 * 构建anchor
	 */
	private Anchor buildAnchor(JSONObject json) {

		// optString leaves missing keys as empty strings, and optLong gives 0 for a missing time.
		// The avatar comes from headimage120, while buildAnchorNotification reads headimage.
		Anchor mAnchor = new Anchor();
		mAnchor.setNickName(json.optString("nickname"));
		mAnchor.setRoomId(json.optString("rid"));
		mAnchor.setIsPlay(json.optString("status"));
		mAnchor.setAvatar120(json.optString("headimage120"));
		mAnchor.setWeath(json.optString("wealth"));
		mAnchor.setAudice(json.optString("usercount"));
		mAnchor.setHostImage(json.optString("phonehallposter"));
		mAnchor.setRoomTag(json.optString("video_line"));
		mAnchor.setUid(json.optString("uid"));
		mAnchor.setTime(json.optLong("time"));
		return mAnchor;
	}

	/**
	 * 启动推送消息数据持久的service
	 */
	private void startNotificationService(Context context, Anchor mAnchor, String title, String messageBody, AnchorNotification notification, String pushAppstatus, String sn, boolean notifysound) {

		// Both objects travel as Intent extras, which compiles only because Anchor and
		// AnchorNotification are Serializable or Parcelable.
		Intent intent = new Intent(context, NotificationIconService.class);
		intent.putExtra("data", mAnchor);
		intent.putExtra("title", title);
		intent.putExtra("body", messageBody);
		intent.putExtra("notification", notification);
		intent.putExtra("pushAppstatus", pushAppstatus);
		intent.putExtra("sn", sn);
		intent.putExtra("notifysound", notifysound);
		context.startService(intent);
	}

	/**
	 * 构建anchor推送消息的实例
	 */
	private AnchorNotification buildAnchorNotification(JSONObject json) {

		// Every field is read with an opt method, so missing keys become empty strings and a
		// missing room_type becomes 0.
		AnchorNotification mAnchorNotification = new AnchorNotification();
		mAnchorNotification.setName(json.optString("nickname"));
		mAnchorNotification.setRoomid(json.optString("rid"));
		mAnchorNotification.setStatus(json.optString("status"));
		mAnchorNotification.setAvatar(json.optString("headimage"));
		mAnchorNotification.setWealth(json.optString("wealth"));
		mAnchorNotification.setAudice(json.optString("usercount"));
		mAnchorNotification.setHostimage(json.optString("phonehallposter"));
		mAnchorNotification.setRoomtag(json.optString("video_line"));
		mAnchorNotification.setUid(json.optString("uid"));
		mAnchorNotification.setTime(json.optString("time"));
		mAnchorNotification.setTitle(json.optString("title"));
		mAnchorNotification.setBody(json.optString("body"));
		mAnchorNotification.setRoom_type(json.optInt("room_type"));

		return mAnchorNotification;
	}

	/**
	 * 构建活动通知
	 */
	private ActivityNotification buildActivityNotification(Context context, String title, JSONObject object) {
		ActivityNotification notification = new ActivityNotification();
		notification.setTitle(title);
		notification.setImageUrl(object.optString("imageUrl"));
		notification.setUrl(object.optString("url"));

		return notification;

	}

	/**
	 * 构建PendingIntent
	 * @param sn 消息SN, 唯一的消息id
	 * @param j 消息json解析出来的的对象
	 * @param title 消息的标题
	 * @param notification 消息对应的实体类实例
	 */
	private PendingIntent buildPendingIntent(Context context, Intent signIntent, boolean pushOutActivity, int notifyNum, String sn, JSONObject j, String title, ActivityNotification notification){

		// The extras are packed into one Bundle stored under the key "bundle". Every intent built
		// here carries notificationtype -1 and isPush true.
		Bundle bundle = new Bundle();
		bundle.putString("sn", (sn));
		bundle.putString("url", (j.optString("url")));
		bundle.putString("title", (title));
		bundle.putBoolean("pushOutActivity", true);
		bundle.putInt("notificationtype", -1);
		bundle.putSerializable("notification", notification);
		bundle.putBoolean("isPush", true);
		signIntent.putExtra("bundle", bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a new intent for the same activity class
		// reuse the existing PendingIntent and overwrite its extras, because extras play no part
		// in PendingIntent matching.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, signIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}
}
