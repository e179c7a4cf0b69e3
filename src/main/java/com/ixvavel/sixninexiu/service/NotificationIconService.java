/*
 * IntentService that builds and posts one notification. It uses the serialized Anchor and
 * AnchorNotification extras together with title, body, pushAppstatus, sn and notifysound, and
 * shows nothing unless both objects are present. The work runs on the service's worker thread, so
 * the avatar can be downloaded synchronously with DownLoadService.download before notify().
 */
package com.ixvavel.sixninexiu.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.config.PushSettings;

/**
 * 关注的主播开播推送：在后台取主播头像作通知的大图标，发出通知。点通知打开 MainTabActivity，
 * extra "bundle" 带房间（roomId、roomType、isPlay、anchorId）、pushAppstatus 和推送消息，
 * 由主页进入房间或主播主页。声音、振动按推送设置，且 notifysound 为 false（10 秒内已响过）时都不要。
 */
public class NotificationIconService extends IntentService {

    public NotificationIconService() {
        super("NotificationIconService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Anchor anchor = (Anchor) intent.getSerializableExtra("data");
        AnchorNotification notification = (AnchorNotification) intent.getSerializableExtra("notification");
        if (anchor == null || notification == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        // A missing notifysound extra counts as true, so sound and vibration then follow the
        // settings.
        boolean notifySound = intent.getBooleanExtra("notifysound", true);

        Bundle bundle = new Bundle();
        bundle.putString("roomId", anchor.getRoomId());
        bundle.putInt("roomType", notification.getRoom_type());
        // isPlay is sent as a number. parseInt turns null or non-numeric text into 0.
        bundle.putInt("isPlay", parseInt(anchor.getIsPlay()));
        bundle.putString("anchorId", anchor.getUid());
        bundle.putString("pushAppstatus", intent.getStringExtra("pushAppstatus"));
        bundle.putString("sn", intent.getStringExtra("sn"));
        bundle.putInt("notificationtype", 0);
        bundle.putSerializable("notification", notification);
        Intent target = new Intent(this, MainTabActivity.class);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.putExtra("bundle", bundle);
        // Each room gets its own request code, so PendingIntents for different rooms stay
        // distinct, and FLAG_UPDATE_CURRENT refreshes the extras when the same room is notified
        // again. An empty roomId uses 1.
        int requestCode = TextUtils.isEmpty(anchor.getRoomId()) ? 1 : anchor.getRoomId().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, target,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(title)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);
        // If the avatar cannot be downloaded or decoded, the notification goes out with only the
        // small icon.
        Bitmap icon = loadIcon(anchor.getAvatar120());
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        PushSettings settings = new PushSettings(this);
        // defaults stays 0, meaning no sound and no vibration, when notifysound is false or both
        // settings are off.
        int defaults = 0;
        if (notifySound && settings.isSoundEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (notifySound && settings.isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 3, so each new notification replaces the previous one if it is still
        // shown.
        manager.notify(3, builder.build());
    }

    private static Bitmap loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] bytes = DownLoadService.download(url);
        // decodeByteArray returns null for data it cannot decode, and the caller treats that like
        // a failed download.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    private static int parseInt(String value) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so null yields 0 as
            // well.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
