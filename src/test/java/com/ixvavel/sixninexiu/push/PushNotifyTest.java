/*
 * Sends Getui push broadcasts to the app with a logged-in user, then checks the notifications,
 * message-centre lists and activity starts they cause. push wraps a JSON payload in the broadcast
 * the manifest receiver listens for and idles the main looper so the receiver runs. A FOLLOW push
 * reaches notification id 3 through NotificationIconService, run by hand, and PROMOTION appears
 * directly as id 2. Notify settings are changed through the real settings screens, and results are
 * read from the shadow NotificationManager and the queues of started services and activities.
 */
package com.ixvavel.sixninexiu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.MessageCenterActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.service.NotificationIconService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Getui pushes for a logged-in user: the receiver (registered in the manifest) saves them to the
 * message centre and notifies; the notification opens the room or the activity page; the notify
 * settings decide whether a followed-anchor push notifies and whether it sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifyTest {
    /**
     * msgtype 2 takes the followed-anchor path, seen as anchorNotifications growing; rid 3001 is
     * the room the notification must open.
     */
    private static final String FOLLOW = "{\"msgtype\":2,\"title\":\"六六开播了\",\"body\":\"快来看\",\"sn\":\"sn-2\","
            + "\"nickname\":\"六六\",\"rid\":\"3001\",\"status\":\"1\",\"uid\":\"10001\",\"room_type\":\"0\",\"time\":\"1500000000\"}";
    /**
     * msgtype 3 takes the activity path, seen as activityNotifications growing, and its url is
     * what the notification opens.
     */
    private static final String PROMOTION = "{\"msgtype\":3,\"title\":\"周年庆\",\"body\":\"充值送礼\",\"sn\":\"sn-3\","
            + "\"url\":\"http://www.liveshow.example/activity/anniversary\",\"time\":\"1500000000\"}";

    private Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Both the saved user and the login flag are set, so the pushes are handled as for a
        // logged-in user.
        NineShowApplication.mAccountManager.saveUserInfo(new UserBase(10002, "观众"));
        NineShowApplication.mAccountManager.setLogin(true);
    }

    private void push(String payload) {
        // The action and package aim the broadcast at the receiver registered in the manifest; the
        // receiver reads the extra action 10001 and the payload as bytes.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes());
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, which the delete and settings
        // tests depend on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void followedAnchorPushOpensTheRoom() {
        push(FOLLOW);
        assertEquals(1, NineShowApplication.anchorNotifications.size());
        // The follow notification comes from NotificationIconService, run by hand next with the
        // service intent the receiver queued.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIconService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildIntentService(NotificationIconService.class, service).handleIntent();
        Notification shown = notification(3);
        assertEquals("六六开播了", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The content intent opens MainTabActivity, which then forwards to the room.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, open).setup().get();
        // the unread message shows as the dot on tab 4 "我的"
        View meTab = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4);
        assertEquals(View.VISIBLE, meTab.findViewById(R.id.imageview_tag).getVisibility());
        // During setup, MainTabActivity starts the room from the extras. The rid arrives twice: as
        // roomId and inside the mb_anchor AnchorInfo.
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(MBLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        Bundle bundle = room.getBundleExtra("bundle");
        assertEquals("3001", bundle.getString("roomId"));
        assertEquals("3001", ((AnchorInfo) bundle.getSerializable("mb_anchor")).getRid());
    }

    /** A followed-anchor push without a room_type still reaches the message centre and notifies. */
    @Test
    public void followPushWithoutRoomTypeStillNotifies() {
        // With room_type removed, the push must still be saved and notified.
        push(FOLLOW.replace(",\"room_type\":\"0\"", ""));
        assertEquals(1, NineShowApplication.anchorNotifications.size());
        Robolectric.buildIntentService(NotificationIconService.class, shadowOf(app).getNextStartedService()).handleIntent();
        assertEquals("六六开播了", String.valueOf(notification(3).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** The message centre's row of a followed-anchor push, deleted, takes its notification with it. */
    @Test
    public void deletingTheAnchorRowCancelsItsNotification() {
        push(FOLLOW);
        Robolectric.buildIntentService(NotificationIconService.class, shadowOf(app).getNextStartedService()).handleIntent();
        assertNotNull(notification(3));
        // Built after the push, so the centre lists the saved row at position 0.
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.msglist);
        // Clicks delete on a fresh row view from the adapter; afterwards notification 3 must be
        // gone.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertNull(notification(3));
    }

    @Test
    public void promotionPushOpensTheActivityPage() {
        push(PROMOTION);
        assertEquals(1, NineShowApplication.activityNotifications.size());
        // The promotion notification is posted directly as id 2, without the service.
        Intent open = shadowOf(notification(2).contentIntent).getSavedIntent();
        assertEquals(AdvertiseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.liveshow.example/activity/anniversary", open.getBundleExtra("bundle").getString("url"));
    }

    @Test
    public void notifySettingsChangeWhatThePushDoes() {
        push(PROMOTION);
        // Before any settings change, the promotion notification carries DEFAULT_SOUND in its
        // defaults.
        assertTrue((notification(2).defaults & Notification.DEFAULT_SOUND) != 0);
        push(FOLLOW);
        // With followed-anchor pushes on, the follow push queues the service start.
        assertNotNull(shadowOf(app).getNextStartedService());

        // 设置 → 消息提醒: sound off, followed-anchor pushes off
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_notify).performClick();
        // The notify row starts SubPageActivity; building it from that intent makes the checkboxes
        // belong to the real settings page.
        SubPageActivity page = Robolectric.buildActivity(SubPageActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ((CheckBox) page.findViewById(R.id.sound_btn)).setChecked(false);
        ((CheckBox) page.findViewById(R.id.livemsg_btn)).setChecked(false);

        // No save step follows the checkbox changes, so the changes alone must take effect for the
        // next pushes.
        push(PROMOTION);
        // The new post under id 2 replaces the earlier one and now lacks DEFAULT_SOUND.
        assertEquals(0, notification(2).defaults & Notification.DEFAULT_SOUND);
        push(FOLLOW);
        // The earlier start was already taken from the queue, so null here means this follow push
        // started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
