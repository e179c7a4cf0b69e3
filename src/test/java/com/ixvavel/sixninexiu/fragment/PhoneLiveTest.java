/*
 * Drives the phone broadcasting flow under Robolectric. Each test logs a user in through the
 * application's manager, builds MBPhoneLiveActivity or SubPageActivity, taps through the screens,
 * and then checks both the UI and the HTTP requests that BackendStandIn recorded. setUp starts
 * ChatStandIn first because the backend's JSON can only be read once the chat port is known and
 * written into it, and tearDown stops the two in the reverse order. Timers such as the heartbeat,
 * the MV countdown and the PK clock only advance when a helper idles the main looper, and await
 * mixes looper idling with short real sleeps so that answers from the socket and HTTP threads can
 * land. A bare ChatClient can join the room as a second user to send chat and to see what the room
 * sends out.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.ChatHandler;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.ChatStandIn;

/**
 * An anchor broadcasts from the phone (MBPhoneLiveActivity + PlayLiveRoomFragment), records an
 * MV and plays PK, against the backend, chat and streaming stand-ins (standin/phonelive.json). Anchor 小九
 * (uid 10000008) owns room 700001; viewer 乙 sits in it on a bare chat client.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLiveTest {
    /**
     * The logged-in anchor, written as loose JSON that Gson's default lenient reading accepts
     * (unquoted keys, single quotes). Its uid and rid are the same numbers that are hashed into
     * the check string and expected in the start, heartbeat and stop requests.
     */
    private static final String ANCHOR = "{uid:10000008,nickname:'主播小九',token:'tok-anchor',rid:'700001',is_anchor:1}";
    private ChatStandIn chat;
    private BackendStandIn backend;
    private ChatClient viewer;
    /**
     * Filled on the main looper by loginViewer's handler, one parsed ChatMessage per received
     * line, and read by awaitViewerGot.
     */
    private final List<ChatMessage> seenByViewer = new ArrayList<ChatMessage>();
    /**
     * Set by goLive and by the refused-start test, and kept so a test can press Back, read
     * isFinishing and drive the activity to destroy.
     */
    private ActivityController<MBPhoneLiveActivity> host;

    @Before
    public void setUp() throws Exception {
        // Registers two rooms with their login tokens: 700001 for the broadcasting anchor and the
        // viewer, and 700002 for the refused anchor's account. start() has to come before the JSON
        // is read, because getPort supplies the value that replaces CHAT_PORT.
        chat = new ChatStandIn().room("700001", "tok-700001").room("700002", "tok-700002").start();
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // resource as a single token.
        String data = new Scanner(PhoneLiveTest.class.getResourceAsStream("/standin/phonelive.json"), "UTF-8")
                .useDelimiter("\\A").next().replace("CHAT_PORT", String.valueOf(chat.getPort()));
        backend = new BackendStandIn(data).start();
        // Zeroes CommonUtils' static lastClickTime by reflection, so that a click time left behind
        // by an earlier test in the same JVM does not count against this test's first tap.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Registers a back camera as id 0 and a front camera as id 1 in ShadowCamera, so that a
        // camera lookup by facing finds either one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The province and coordinates that the start page shows and the start request carries.
        // tearDown clears them so the next test begins without a location.
        LocationClient.setDeviceProvince("广东");
        LocationClient.setDeviceCoordinates(23.13, 113.26);
    }

    @After
    public void tearDown() {
        // The app's chat connection and the viewer's client are closed before chat.stop(), and
        // PendingAnswers.settle runs while the backend is still running.
        LiveChatManager.getInstance().release();
        if (viewer != null) {
            viewer.disconnect();
        }
        LocationClient.setDeviceProvince(null);
        LocationClient.setDeviceCoordinates(0, 0);
        chat.stop();
        PendingAnswers.settle();
        backend.stop();
    }

    // region helpers

    static void idle() {
        // One poll step of await: runs the main-looper tasks that fall due within the next 20 ms
        // of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void idleFor(int seconds) {
        // Moves the looper clock in a single jump of whole seconds. pass is used instead wherever
        // a self-re-arming timer must keep its spacing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets time pass in 10 ms steps, so that timers which re-arm themselves keep their pace. */
    static void pass(int millis) {
        // For example, pass(2500) makes 250 idle calls of 10 ms each. A value that is not a
        // multiple of 10 rounds up, so 15 gives two steps.
        for (int t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Polls up to 400 times. Each round idles the looper for 20 ms and, while the condition is
     * still false, sleeps 10 ms of real time so other threads can run. It gives up after at most 8
     * s of looper time and about 4 s of sleep, throwing AssertionError. An exception thrown by the
     * condition propagates as is.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Counts the recorded requests whose text contains path as a substring, so a longer path that
     * contains it also matches. The list is iterated while holding the backend object's lock.
     */
    private int count(String path) {
        int count = 0;
        synchronized (backend) {
            for (String r : backend.requests) {
                if (r.contains(path)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Waits for the n-th request to a path and returns it. */
    private String awaitRequest(final String path, final int n) throws Exception {
        // Needs at least n matching requests, not exactly n, and returns the latest one, which is
        // the n-th only if no further request arrived meanwhile.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(path) >= n;
            }
        });
        return backend.lastRequest(path);
    }

    /** Lets time pass a second at a time until the n-th request to a path went out. */
    private String awaitTimedRequest(String path, int n, int maxSeconds) throws Exception {
        // Stops early once n requests are counted, or else after maxSeconds jumps of one looper
        // second, each followed by 30 ms of real sleep. It then demands exactly n, so a request
        // that went out twice also fails.
        for (int i = 0; i < maxSeconds && count(path) < n; i++) {
            idleFor(1);
            Thread.sleep(30);
        }
        assertEquals(path, n, count(path));
        return backend.lastRequest(path);
    }

    private void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Taps a view after the double-tap guard's 500 ms. */
    static void tap(View view) {
        // Advances 600 ms first, which is past the 500 ms guard, so taps in quick succession all
        // register. performClick must report that a listener ran, and a short idle then runs
        // whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    private static void awaitVisible(final View view) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static AlertDialog awaitDialog(final String title) throws Exception {
        return awaitDialog(title, null);
    }

    /** The showing dialog with this title, other than the one given. */
    private static AlertDialog awaitDialog(final String title, final AlertDialog previous) throws Exception {
        // Looks only at the newest alert dialog. It must be showing, carry exactly this title and
        // differ from previous, so a question that is asked again as a new dialog can be told
        // apart from the first one.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != previous && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
            }
        });
        // Read again after the wait, so this returns whichever dialog is newest at that moment.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String md5(String text) throws Exception {
        // Hex MD5 of the UTF-8 bytes. BigInteger drops leading zero bytes, so %032x pads with
        // zeros; a digest beginning 0x0a still yields 32 characters starting "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    /** The seconds a "mm:ss" label shows. */
    private static int seconds(TextView label) {
        // Example: "02:05" splits into 2 and 5, giving 2*60+5 = 125. A label without a colon
        // throws.
        String[] parts = label.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static View popup() {
        // The newest popup that the application shadow tracked. It is asserted to exist and to be
        // showing before its content view is returned.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Viewer 乙 logs in to room 700001 on a bare chat client. */
    private void loginViewer() throws Exception {
        // The handler runs on the main looper, so received lines are parsed only when the test
        // idles the looper. Message kinds other than MSG_LINE_RECEIVED are ignored.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ChatClient.MSG_LINE_RECEIVED) {
                    ChatMessage line = new ChatMessage();
                    line.parseJson((String) msg.obj);
                    seenByViewer.add(line);
                }
            }
        };
        // A Netty 3 client with its own thread pools. Its pipeline encodes and decodes strings and
        // gives inbound data to a ChatHandler built on the handler above.
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new StringEncoder(), new StringDecoder(), new ChatHandler(handler));
            }
        });
        viewer = new ChatClient();
        viewer.connect(bootstrap, "127.0.0.1", chat.getPort());
        // The login message: the head names room 700001 and the viewer's uid 10000002, and the
        // body carries the token registered for that room in setUp. The trailing \r\n ends the
        // line.
        viewer.send("{\"msghead\":{\"msgid\":1,\"rid\":700001,\"uid\":10000002},\"msgbody\":{\"token\":\"tok-700001\","
                + "\"uid\":10000002,\"nickname\":\"乙\",\"os\":1}}\r\n");
        // Blocks until a line with msgid 19 arrives, so the viewer is in the room before the
        // anchor goes live.
        awaitViewerGot(19);
    }

    private void awaitViewerGot(final int msgId) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ChatMessage m : seenByViewer) {
                    if (m.getMsgId() == msgId) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void pushToRoom(ChatStandIn chat, int msgid, String body) {
        // Sends one line into room 700001 through ChatStandIn with the viewer's uid in the head,
        // so the anchor's client receives it as a room message. body holds raw JSON members
        // without the surrounding braces.
        chat.send("700001", "{\"msghead\":{\"msgid\":" + msgid + ",\"rid\":700001,\"uid\":10000002},\"msgbody\":{" + body + "}}");
    }

    private static void logIn(String user) {
        // Stores the user that Gson parsed and marks the session as logged in, so activities built
        // afterwards see this user.
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(user, UserBase.class));
        NineShowApplication.getManager().setLogin(true);
    }

    /** Opens the start page as the app does (no extras), enters a title and starts broadcasting. */
    private PlayLiveRoomFragment goLive(String slogan) throws Exception {
        logIn(ANCHOR);
        // Uses a plain Intent with no extras, and setup() takes the activity through create, start
        // and resume.
        host = Robolectric.buildActivity(MBPhoneLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MBPhoneLiveActivity.class)).setup();
        idle();
        // The province set in setUp must already be showing on the start page.
        assertEquals("广东", ((TextView) host.get().findViewById(R.id.tv_phonelive_location)).getText().toString());
        ((EditText) host.get().findViewById(R.id.et_phonelive_slogan)).setText(slogan);
        tap(host.get().findViewById(R.id.bt_phonelive_start));
        // Waits for the container to hold a fragment. The cast that follows assumes that fragment
        // is a PlayLiveRoomFragment.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.get().getSupportFragmentManager().findFragmentById(R.id.fl_phonelive_container) != null;
            }
        });
        final PlayLiveRoomFragment room = (PlayLiveRoomFragment) host.get().getSupportFragmentManager()
                .findFragmentById(R.id.fl_phonelive_container);
        // the start's answer arms the first heartbeat, 10 s ahead; nothing else waits that long on the looper
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLastScheduledTaskTime and uptimeMillis share the same clock, so their
                // difference is how far ahead the latest queued task lies.
                return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 9000;
            }
        });
        // One more idle lets tasks that are due now run before the fragment is handed back.
        idle();
        return room;
    }

    private static View view(PlayLiveRoomFragment room, int id) {
        return room.getView().findViewById(id);
    }

    private static void awaitChatRow(final PlayLiveRoomFragment room, final String text) throws Exception {
        // Each row is built afresh through the adapter with no recycled view, and its tv_content
        // is searched for the text as a substring.
        final ListView list = (ListView) view(room, R.id.lv_chat_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void awaitCount(final ListView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing adapter counts as not loaded yet. The count must match exactly.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    // endregion

    /**
     * Going live: the start and heartbeat carry the check string, the stream goes to the room's URL,
     * a viewer's chat arrives; an MV is recorded (an empty title refused) and sent; Back asks before
     * ending, and ending the broadcast reports it and closes the page.
     */
    @Test
    public void broadcastChatHeartbeatMvAndStop() throws Exception {
        // The viewer joins first, so it is already in the room when the broadcast starts.
        loginViewer();
        PlayLiveRoomFragment room = goLive("今晚唱歌");
        // The expected check string is the MD5 of (MD5 of uid followed by rid with no separator,
        // "10000008700001") followed by the salt text.
        String str = "str=" + md5(md5("10000008" + "700001") + "YOUR_SIGN_SALT");
        // The start is the first request to /live/usermic/live. The stop later goes to the same
        // path with type=1.
        String start = backend.lastRequest("/live/usermic/live");
        assertTrue(start, start.contains("rid=700001") && start.contains("type=0") && start.contains("slogan=今晚唱歌")
                && start.contains("province=广东") && start.contains("latitude=23.13") && start.contains("longitude=113.26")
                && start.contains(str));
        // Waits until the streaming manager has been given the push URL for this room, which ends
        // in the rid.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "rtmp://push.streamhost.example:1935/live/700001".equals(MediaStreamingManager.getLastPublishUrl());
            }
        });
        assertEquals("主播小九", ((TextView) view(room, R.id.tv_anchor_name)).getText().toString());

        // the heartbeat: 10 s after the start, then every 80 s
        String beat = awaitTimedRequest("/live/usermic/heartLive", 1, 15);
        // The heartbeat carries the room and the same check string as the start.
        assertTrue(beat, beat.contains("rid=700001") && beat.contains(str));
        // Worked timing: the first beat goes out about 10 s after the start. Another 75 s brings
        // the clock to about 85 s, short of the 90 s mark, so the count must still be 1. The
        // second beat must then appear within the next 10 s.
        idleFor(75);
        assertEquals(1, count("/live/usermic/heartLive"));
        awaitTimedRequest("/live/usermic/heartLive", 2, 10);

        // the viewer's chat reaches the anchor's list
        viewer.send("{\"msghead\":{\"msgid\":3,\"rid\":700001,\"uid\":10000002,\"transmode\":1},\"msgbody\":{"
                + "\"srcuid\":10000002,\"srcnickname\":\"乙\",\"dstuid\":0,\"content\":\"主播唱首歌吧\"}}\r\n");
        // msgid 3 with transmode 1 and dstuid 0 is the viewer's public chat line, and the anchor's
        // chat list must show its text.
        awaitChatRow(room, "主播唱首歌吧");

        // an MV: the room may record; an empty title is refused and asked again; then record and send
        tap(view(room, R.id.iv_mb_playroom_more));
        // The record entry sits in the popup that the more button opens.
        tap(popup().findViewById(R.id.tv_playroom_record));
        AlertDialog ask = awaitDialog("请输入标题");
        // Confirms with the title field left empty. A title check is sent and the same question
        // comes back as a new dialog.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = awaitDialog("请输入标题", ask);
        // Whichever separator follows title=, the value that was sent is empty.
        assertTrue(backend.lastRequest("/live/recordvideo/checkTitle").contains("title=}")
                || backend.lastRequest("/live/recordvideo/checkTitle").contains("title=,"));
        View mvPanel = view(room, R.id.fl_liveroom_shootmv);
        // The MV panel stays hidden as long as no title has been accepted.
        assertEquals(View.GONE, mvPanel.getVisibility());
        ((EditText) shadowOf(again).getView()).setText("夜色");
        // With a title entered, confirming opens the MV panel.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitVisible(mvPanel);
        TextView mvButton = (TextView) view(room, R.id.tv_mv_button);
        tap(mvButton);
        // The button label switches at once, while a countdown runs before recording starts.
        assertEquals("停止", mvButton.getText().toString());
        idleFor(1);
        // One second in, the countdown shows 4. After four more seconds the setVideoTime start
        // (type=1) goes out and the start toast shows.
        assertEquals("4", ((TextView) view(room, R.id.tv_live_countdown)).getText().toString());
        idleFor(4);
        assertTrue(awaitRequest("/live/recordvideo/setVideoTime", 1).contains("type=1"));
        awaitToast("录制mv开始");
        TextView mvTime = (TextView) view(room, R.id.tv_mv_endTime);
        // Worked example: the elapsed label is read after 1 s, and 2.5 s later it must have grown
        // by 2 or 3 whole seconds, depending on where the two reads fall within a second.
        pass(1000);
        int recorded = seconds(mvTime);
        pass(2500);
        assertTrue(mvTime.getText().toString(), seconds(mvTime) - recorded >= 2 && seconds(mvTime) - recorded <= 3);
        // A second tap stops recording with setVideoTime type=2. The send dialog's positive button
        // then posts sendVideo with the room and the title.
        tap(mvButton);
        assertTrue(awaitRequest("/live/recordvideo/setVideoTime", 2).contains("type=2"));
        awaitDialog("录制MV").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = awaitRequest("/live/recordvideo/sendVideo", 1);
        assertTrue(sent, sent.contains("rid=700001") && sent.contains("title=夜色"));
        awaitToast("保存成功 \r\n 您的录制MV作品已保存至待处理视频栏");

        // Back asks first and keeps broadcasting; confirming ends the broadcast
        assertTrue(host.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The key press is consumed and a confirmation dialog shows, but the activity is not
        // finishing yet.
        AlertDialog exit = awaitDialog("退出");
        assertFalse(host.get().isFinishing());
        // In this dialog the negative button is the one that ends the broadcast. It sends the
        // second /live/usermic/live request, with type=1 and the same check string, and finishes
        // the activity.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String stop = awaitRequest("/live/usermic/live", 2);
        assertTrue(stop, stop.contains("type=1") && stop.contains(str));
        assertTrue(host.get().isFinishing());
        // Runs the lifecycle through to destroy. After that the viewer must receive a line with
        // msgid 2 in the room.
        host.pause().stop().destroy();
        awaitViewerGot(2);
    }

    /**
     * PK from the broadcast: a qualifying match started and cancelled, invites accepted and refused
     * (in the list; and the anchor's own invite refused by the other side), a PK fought to its end,
     * the PK records and this week's and last week's rankings.
     */
    @Test
    public void pkMatchInvitesRecordsAndRankings() throws Exception {
        final PlayLiveRoomFragment room = goLive("PK来");
        // Opens the PK window, which is a popup over the room.
        tap(view(room, R.id.iv_mb_liveroom_pk));
        View pk = popup();
        final ViewPager pages = (ViewPager) pk.findViewById(R.id.viewpager);
        // the room hears the window's events: chat and footer make way while it is up
        final View chatList = view(room, R.id.lv_chat_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatList.getVisibility() == View.INVISIBLE;
            }
        });

        // qualifying: rank, rank list, match and cancel
        final TextView rank = (TextView) pk.findViewById(R.id.tv_rank_num);
        // The rank label and the three-row rank list are filled from the backend's answers for
        // this anchor.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(rank.getText().toString());
            }
        });
        awaitCount((ListView) pk.findViewById(R.id.listView_rank), 3);
        // Starting a match shows its toast and the match timer. Cancelling shows the cancel toast
        // and brings the start button back.
        tap(pk.findViewById(R.id.bt_start_match));
        awaitToast("正在匹配中");
        assertEquals(View.VISIBLE, pk.findViewById(R.id.tv_matchi_timer).getVisibility());
        tap(pk.findViewById(R.id.bt_match_cancel));
        awaitToast("取消匹配成功");
        assertEquals(View.VISIBLE, pk.findViewById(R.id.bt_start_match).getVisibility());

        // invites to this anchor: accept one, refuse the other
        pages.setCurrentItem(1);
        // Page 1 of the pager lists invites to this anchor. Rows are built from the adapter, so
        // tapping their buttons reaches the adapter's listeners.
        final ListView invites = (ListView) pk.findViewById(R.id.listview_message);
        awaitCount(invites, 2);
        tap(invites.getAdapter().getView(0, null, invites).findViewById(R.id.tv_accept));
        // Row 0 accepts pkid p1, and row 1 below refuses pkid p2.
        assertTrue(awaitRequest("/live/roompk/acceptPkInvite", 1).contains("pkid=p1"));
        awaitToast("操作成功!");
        tap(invites.getAdapter().getView(1, null, invites).findViewById(R.id.tv_refuse));
        assertTrue(awaitRequest("/live/roompk/refusedPk", 1).contains("pkid=p2"));

        // this anchor invites room 700009 for 15 minutes; the other side refuses
        ((EditText) pk.findViewById(R.id.pk_to_room_1)).setText("700009");
        // The room typed into the first target field is sent as ridA, together with pknum=1,
        // duration=15 and type=1.
        tap(pk.findViewById(R.id.bt_start_pk));
        String invite = awaitRequest("/live/roompk/sendPkInvite", 1);
        assertTrue(invite, invite.contains("ridA=700009") && invite.contains("pknum=1") && invite.contains("duration=15")
                && invite.contains("type=1"));
        awaitVisible(pk.findViewById(R.id.tv_sending_invite));
        // msgid 93 with type "2" is the other side's refusal. It shows the refusal toast, hides
        // the sending label and brings the start button back.
        pushToRoom(chat, 93, "\"type\":\"2\"");
        awaitToast("PK申请被拒绝");
        assertEquals(View.GONE, pk.findViewById(R.id.tv_sending_invite).getVisibility());
        assertEquals(View.VISIBLE, pk.findViewById(R.id.bt_start_pk).getVisibility());

        // a new invite arrives over the socket: the PK button is flagged and the list reloaded
        int lists = count("/live/roompk/getPkList");
        // msgid 92 with gepktype 1 flags the PK button and makes the window fetch getPkList once
        // more. lists was counted before the push so that this one extra fetch can be seen.
        pushToRoom(chat, 92, "\"gepktype\":1");
        awaitVisible(view(room, R.id.mb_pk_flag));
        awaitRequest("/live/roompk/getPkList", lists + 1);

        // a PK: it starts with 15 minutes on the clock, counts down, and ends
        pushToRoom(chat, 94, "\"is_pk\":1,\"timer_num\":900,\"pkData\":{\"remaintime\":900}");
        // With is_pk 1 and 900 seconds remaining, the countdown appears. The first read must be at
        // most 900 and above 890, which means within 10 s of the start.
        final TextView clock = (TextView) pk.findViewById(R.id.tv_count_down_time);
        awaitVisible(pk.findViewById(R.id.ll_countdown));
        int left = seconds(clock);
        assertTrue(clock.getText().toString(), left <= 900 && left > 890);
        // 2.5 s passed in 10 ms steps must take 2 or 3 whole seconds off the clock.
        pass(2500);
        assertTrue(clock.getText().toString(), left - seconds(clock) >= 2 && left - seconds(clock) <= 3);
        // is_pk 2 ends the PK. A result dialog shows pkresult as its message, the popup is
        // dismissed and the chat list comes back.
        pushToRoom(chat, 94, "\"is_pk\":2,\"pkresult\":\"主播小九获胜\",\"pkData\":{\"remaintime\":0}");
        assertEquals("主播小九获胜", shadowOf(awaitDialog("PK结果")).getMessage().toString());
        assertFalse(pk.isShown());
        awaitVisible(chatList);
        // The clock text is unchanged after two more seconds, which shows the countdown has
        // stopped.
        String stopped = clock.getText().toString();
        idleFor(2);
        assertEquals(stopped, clock.getText().toString());

        // records and rankings
        tap(view(room, R.id.iv_mb_liveroom_pk));
        pages.setCurrentItem(2);
        ListView records = (ListView) pk.findViewById(R.id.listview);
        awaitCount(records, 3);
        View firstRecord = records.getAdapter().getView(0, null, records);
        assertEquals("主播阿东", ((TextView) firstRecord.findViewById(R.id.tv_opponent)).getText().toString());
        assertEquals("胜", ((TextView) firstRecord.findViewById(R.id.tv_result)).getText().toString());
        // The ranking pager keeps both week pages as children at the same time. Child 0 is read as
        // this week with 3 rows, and child 1 as last week with 2 rows.
        ViewPager ranking = (ViewPager) pk.findViewById(R.id.moretab_viewPager);
        ListView thisWeek = (ListView) ranking.getChildAt(0).findViewById(R.id.listview);
        ListView lastWeek = (ListView) ranking.getChildAt(1).findViewById(R.id.listview);
        awaitCount(thisWeek, 3);
        awaitCount(lastWeek, 2);
        assertEquals("主播阿南", ((TextView) lastWeek.getAdapter().getView(0, null, lastWeek)
                .findViewById(R.id.tv_pk_ranking_item_nickname)).getText().toString());
    }

    /** The two week-ranking pages, each in its own page host at the same time, keep their own week. */
    @Test
    public void weekRankingPages() throws Exception {
        // Three SubPageActivity hosts are alive at once: PkWeekRankFragment for week 1,
        // PkRankingFragment for week 2, and PkRankingFragment again for week 1. Each must show the
        // rows of its own week, so one page's week does not leak into another.
        logIn(ANCHOR);
        ListView thisWeek = rankPage(PkWeekRankFragment.class, 1);
        ListView lastWeek = rankPage(PkRankingFragment.class, 2);
        ListView thisWeek2 = rankPage(PkRankingFragment.class, 1);
        awaitCount(thisWeek, 3);
        awaitCount(lastWeek, 2);
        awaitCount(thisWeek2, 3);
        assertEquals("主播阿东", nickname(thisWeek, 0));
        assertEquals("主播阿北", nickname(lastWeek, 1));
        assertEquals("主播小九", nickname(thisWeek2, 2));
        // a page's view made anew (detached and attached again, as the back stack does) reads its week again
        for (ListView list : new ListView[] {thisWeek, thisWeek2}) {
            // The list's context is its SubPageActivity, and that activity's first fragment is the
            // page. Detaching and then attaching with commitNow rebuilds the page's view
            // immediately, and the new list must load its three week-1 rows again.
            FragmentManager pages = ((SubPageActivity) list.getContext()).getSupportFragmentManager();
            Fragment page = pages.getFragments().get(0);
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
            awaitCount((ListView) page.getView().findViewById(R.id.listview), 3);
        }
    }

    private static ListView rankPage(Class<?> page, int which) {
        // SubPageActivity gets the fragment class from CLASSFRAMENT and its arguments from bundle.
        // As used here, which is 1 for this week and 2 for last week.
        Bundle bundle = new Bundle();
        bundle.putInt("which", which);
        SubPageActivity activity = Robolectric.buildActivity(SubPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class)
                        .putExtra("CLASSFRAMENT", page).putExtra("bundle", bundle)).setup().get();
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static String nickname(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_pk_ranking_item_nickname))
                .getText().toString();
    }

    /**
     * Refusals: a user who is not a signed anchor cannot open the start page (from the phone-live
     * list's button, which lets everyone through); an anchor whose start the server refuses is told
     * so and the page closes.
     */
    @Test
    public void nonAnchorAndRefusedStart() throws Exception {
        // A user with is_anchor 0 and an empty rid.
        logIn("{uid:10000003,nickname:'看客丁',token:'tok-viewer',rid:'',is_anchor:0}");
        SubPageActivity list = Robolectric.buildActivity(SubPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class)
                        .putExtra("CLASSFRAMENT", AnchorListFragment.class)).setup().get();
        // The list's button starts MBPhoneLiveActivity for anyone. That activity refuses during
        // setup by finishing with a toast, without any enterRoom request going out.
        tap(list.findViewById(R.id.bt_play_live));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MBPhoneLiveActivity.class.getName(), open.getComponent().getClassName());
        MBPhoneLiveActivity refused = Robolectric.buildActivity(MBPhoneLiveActivity.class, open).setup().get();
        assertTrue(refused.isFinishing());
        assertTrue(ShadowToast.showedToast("成为签约主播才能开播哦~"));
        idle();
        assertNull(backend.lastRequest("/v2/room_live/enterRoom"));

        // Second case: an anchor of room 700002 whose start the backend refuses. The notice dialog
        // shows the server's reason, and its positive button finishes the page.
        logIn("{uid:10000009,nickname:'主播小十',token:'tok-banned',rid:'700002',is_anchor:1}");
        host = Robolectric.buildActivity(MBPhoneLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MBPhoneLiveActivity.class)).setup();
        tap(host.get().findViewById(R.id.bt_phonelive_start));
        AlertDialog notice = awaitDialog("开播提醒");
        assertEquals("上麦失败，您的直播间已被封禁", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.get().isFinishing());
    }

    /** A room whose video domain has no port still goes live: the stream goes to the host on port 1935. */
    @Test
    public void goLiveWithAPortlessVideoDomain() throws Exception {
        // Before going live, edits the stored enterRoom answer for room 700001 so its video_domain
        // has no port. The publish URL must then carry port 1935.
        backend.route("/v2/room_live/enterRoom").getAsJsonObject("by").getAsJsonObject("routes")
                .getAsJsonObject("700001").getAsJsonObject("data")
                .addProperty("video_domain", "rtmp://push.streamhost.example/live");
        goLive("今晚唱歌");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "rtmp://push.streamhost.example:1935/live/700001".equals(MediaStreamingManager.getLastPublishUrl());
            }
        });
    }
}
