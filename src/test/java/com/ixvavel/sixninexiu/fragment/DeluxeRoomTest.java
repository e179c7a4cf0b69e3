package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.ServiceCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.ChatHandler;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.DownLoadService;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.ChatStandIn;

/**
 * The deluxe (multi-mic) room against the backend and chat server stand-ins
 * (standin/deluxeroom.json): user 甲 in the app, user 乙 on a bare chat client in room 501, whose
 * three anchors are on mics 0, 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class DeluxeRoomTest {
    private static final String USER_A = "{uid:10000001,nickname:'看客甲',token:'tok-a',money:1000}";
    private static final String STREAM = "rtmp://pull.streamhost.example/live/s";
    private ChatStandIn chat;
    private BackendStandIn backend;
    private ChatClient clientB;
    private final List<ChatMessage> seenByB = new ArrayList<ChatMessage>();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        chat = new ChatStandIn().room("501", "tok-501").user(10000001L, 1000).start();
        String data = new Scanner(DeluxeRoomTest.class.getResourceAsStream("/standin/deluxeroom.json"), "UTF-8")
                .useDelimiter("\\A").next().replace("CHAT_PORT", String.valueOf(chat.getPort()));
        backend = new BackendStandIn(data).start();
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(USER_A, UserBase.class));
        NineShowApplication.getManager().setLogin(true);
    }

    @After
    public void tearDown() {
        LiveChatManager.getInstance().release();
        if (clientB != null) {
            clientB.disconnect();
        }
        chat.stop();
        PendingAnswers.settle();
        backend.stop();
    }

    // region helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Taps a view after the double-tap guard's 500 ms. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    /** User 乙 logs in to room 501 on a bare chat client and records what the server sends. */
    private void loginB() throws Exception {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ChatClient.MSG_LINE_RECEIVED) {
                    ChatMessage line = new ChatMessage();
                    line.parseJson((String) msg.obj);
                    seenByB.add(line);
                }
            }
        };
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new StringEncoder(), new StringDecoder(), new ChatHandler(handler));
            }
        });
        clientB = new ChatClient();
        clientB.connect(bootstrap, "127.0.0.1", chat.getPort());
        sendB(1, "\"token\":\"tok-501\",\"uid\":10000002,\"nickname\":\"乙\",\"os\":1");
        awaitB(19, null);
    }

    private void sendB(int msgid, String body) {
        clientB.send(frame(msgid, body));
    }

    private static String frame(int msgid, String body) {
        return "{\"msghead\":{\"msgid\":" + msgid + ",\"rid\":501,\"uid\":10000002},\"msgbody\":{" + body + "}}\r\n";
    }

    /** The first line 乙 got with this msgid and, if given, this content. */
    private ChatMessage awaitB(final int msgId, final String content) throws Exception {
        final ChatMessage[] found = new ChatMessage[1];
        await(() -> {
            for (ChatMessage m : seenByB) {
                if (m.getMsgId() == msgId && (content == null || content.equals(m.getContent()))) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The deluxe room list (Discovery's "豪华房"): taps the room cell and returns the intent it starts. */
    private static Intent fromRoomList() throws Exception {
        final DeluxeRoomListActivity hall = Robolectric.buildActivity(DeluxeRoomListActivity.class).setup().get();
        final ListView list = (ListView) hall.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // header + 1 row
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.item_left));
        // the cell asks for the room 800 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shadowOf(hall).peekNextStartedActivity() != null);
        return shadowOf(hall).getNextStartedActivity();
    }

    /** The intent the app sends for a deluxe room (CommonUtils.enterLiveRoom, roomType 1). */
    private static Intent roomIntent(String rid) {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", rid);
        bundle.putString("isPlay", "1");
        bundle.putInt("roomType", 1);
        return new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class)
                .putExtra("CLASSFRAMENT", DeluxeRoomLiveFragment.class).putExtra("bundle", bundle);
    }

    private static DeluxeRoomLiveFragment room(ActivityController<LiveRoomActivity> host) {
        return (DeluxeRoomLiveFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens the room host and waits until its anchors are on their players and 甲 is on the chat
     * server: its 1001 sets the audience tab to the server's head count.
     */
    private ActivityController<LiveRoomActivity> enter(Intent intent, int inRoom) throws Exception {
        ActivityController<LiveRoomActivity> host = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        final DeluxeRoomLiveFragment room = room(host);
        await(() -> room.getAnchorList().size() == 3 && player(room, R.id.fl_playerview).isPlaying()
                && ("观众(" + inRoom + ")").equals(text(room.getView(), R.id.tab_02)));
        return host;
    }

    private static IjkVideoView player(DeluxeRoomLiveFragment room, int id) {
        return (IjkVideoView) room.getView().findViewById(id);
    }

    /** What the ijkplayer stand-in was given: its stream path or a volume. */
    private static Object playerState(IjkVideoView player, String field) throws Exception {
        Field f = IjkVideoView.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(player);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The list views under a view, in layout order. */
    private static List<ListView> lists(View root) {
        List<ListView> found = new ArrayList<ListView>();
        if (root instanceof ListView) {
            found.add((ListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The texts of a list's rows (the view with this id in each row). */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** Waits for a row of the room's chat lists containing this text. */
    private static void awaitChatRow(final DeluxeRoomLiveFragment room, final String part) throws Exception {
        await(() -> {
            for (ListView list : lists(room.getChatFragment().getView())) {
                for (String row : rows(list, R.id.tv_content)) {
                    if (row.contains(part)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Taps the more grid's entry with this label. */
    private static void tapMore(DeluxeRoomLiveFragment room, String label) {
        GridView grid = (GridView) room.getView().findViewById(R.id.live_more_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(text(item, R.id.tv_live_more))) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Turns the screen as a device does: the new configuration goes to the activity. */
    private static void turn(ActivityController<LiveRoomActivity> host, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        host.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    /**
     * A finger's tap at the middle of a view, given to its window: it reaches whatever lies on top there.
     * First 600 ms pass frame by frame, so that a fade of the room's controls ends as it would on screen.
     */
    private static void touch(View target) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // endregion

    /**
     * From the deluxe room list into room 501: three anchors on three players, the mic states, full screen, chat
     * both ways, the PK ranking and its end, a gift from the multi-mic list, the audience list, the
     * more grid, share, then leaving.
     */
    @Test
    public void watchThreeMicsChatGiftPkAndLeave() throws Exception {
        Robolectric.buildIntentService(DownLoadService.class,
                new Intent(DownLoadService.ACTION_GET_GIFT_LIST)).create().handleIntent();
        Intent toRoom = fromRoomList();
        assertEquals("501", toRoom.getBundleExtra("bundle").getString("roomId"));
        ActivityController<LiveRoomActivity> host = enter(toRoom, 1);
        final DeluxeRoomLiveFragment room = room(host);
        View view = room.getView();

        // three anchors: mic 0 on the main player, mics 1 and 2 on the side players once shown
        assertEquals("阿福", text(view, R.id.ns_live_anchor_name));
        assertEquals(STREAM + "20001", playerState(player(room, R.id.fl_playerview), "path"));
        tap(view.findViewById(R.id.ns_live_mic_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(STREAM + "20002", playerState(player(room, R.id.fl_playerview_left), "path"));
        assertEquals(STREAM + "20003", playerState(player(room, R.id.fl_playerview_right), "path"));
        assertTrue(player(room, R.id.fl_playerview_left).isPlaying() && player(room, R.id.fl_playerview_right).isPlaying());
        // mic states from the server: 1, 1, 0 (their own answer; players start at 1); then mic 0 is muted by a status message (48)
        await(() -> (Float) playerState(player(room, R.id.fl_playerview_right), "rightVolume") == 0f);
        chat.send("501", frame(48, "\"micIndex\":\"0\",\"micStatus\":\"0\""));
        await(() -> (Float) playerState(player(room, R.id.fl_playerview), "rightVolume") == 0f);
        assertEquals(1f, playerState(player(room, R.id.fl_playerview_left), "rightVolume"));
        assertEquals(0f, playerState(player(room, R.id.fl_playerview_right), "rightVolume"));

        // 全屏 with the controls shown again by a tap on the video: the screen turns and the same room stays;
        // 竖屏 lies over the seat panel, takes the tap and turns back
        touch(view.findViewById(R.id.view_click));
        assertTrue(view.findViewById(R.id.tv_seat_title).isShown());
        LiveRoomActivity activity = host.get();
        touch(view.findViewById(R.id.ns_live_volume));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        turn(host, "+land");
        assertSame(activity, host.get());
        synchronized (backend) {
            assertEquals(1, backend.requests.stream().filter(r -> r.contains("/v2/room_live/enterRoom")).count());
            assertTrue(backend.lastRequest("/v2/room_live/enterRoom").contains(" https://")); // it carries the session token
            assertTrue(backend.lastRequest("/grandroom/getRoomUserList").contains(" https://"));
        }
        assertTrue(view.findViewById(R.id.tv_seat_title).isShown());
        View toPortrait = view.findViewById(R.id.ns_live_landscape);
        assertTrue(toPortrait.isShown());
        touch(toPortrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turn(host, "+port");
        assertSame(activity, host.get());
        assertEquals(View.GONE, toPortrait.getVisibility());

        // 乙 comes in: the audience count and list follow the chat server
        loginB();
        await(() -> "观众(2)".equals(text(view, R.id.tab_02)));

        // public chat both ways
        room.openInputPanel();
        EditText input = (EditText) view.findViewById(R.id.et_lucky_content);
        input.setText("大家晚上好");
        tap(view.findViewById(R.id.bt_lucky_send));
        assertEquals(10000001L, awaitB(3, "大家晚上好").getUid());
        awaitChatRow(room, "大家晚上好");
        sendB(3, "\"srcuid\":10000002,\"srcnickname\":\"乙\",\"dstuid\":0,\"content\":\"欢迎欢迎\"");
        awaitChatRow(room, "乙：欢迎欢迎");

        // PK on (getGrandRoomPkRank on_off 1): the chat tab is the ranking, DeluxePkWindow shows it
        View chatTab = room.getChatFragment().getView();
        await(() -> "榜单".equals(text(chatTab, R.id.tv_yazhu_title)));
        tap(chatTab.findViewById(R.id.iv_tab_type));
        final ListView ranking = (ListView) popup().findViewById(R.id.listview);
        await(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() == 3);
        assertEquals("[阿福, 小青, 虚位以待]", rows(ranking, R.id.tv_nickname).toString());
        assertEquals("3000", text(ranking.getAdapter().getView(0, null, ranking), R.id.tv_value));
        // the server ends PK (38): the window closes and the tab is the multi-mic list again
        PopupWindow pkWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chat.send("501", frame(38, "\"switchPk\":0"));
        await(() -> "多麦".equals(text(chatTab, R.id.tv_yazhu_title)));
        assertTrue(!pkWindow.isShowing());

        // a gift from the multi-mic list: the anchor's row opens its menu, the panel sends one 玫瑰
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(chatTab.findViewById(R.id.iv_tab_type));
        ListView mics = (ListView) popup();
        assertEquals("[阿福, 小青, 阿蓝]", rows(mics, R.id.anthor_nick_name).toString());
        mics.performItemClick(null, 0, 0);
        View anchorRow = mics.getAdapter().getView(0, null, mics);
        assertEquals(View.VISIBLE, anchorRow.findViewById(R.id.room_user_menu).getVisibility());
        tap(anchorRow.findViewById(R.id.view_send_gift));
        View panel = popup();
        assertEquals("送给：阿福", text(panel, R.id.tv_gift_target));
        GridView gifts = (GridView) panel.findViewById(R.id.gv_gift_list);
        gifts.performItemClick(null, 0, 1);
        tap(panel.findViewById(R.id.bt_gift_send));
        ChatMessage gift = awaitB(8, null);
        assertEquals(1, gift.getGid());
        assertEquals(20001L, gift.getDstuid());
        await(() -> NineShowApplication.mUserBase.getMoney() == 990);
        awaitChatRow(room, "看客甲 送给 阿福 1个玫瑰");

        // the audience tab: the server's list, 甲 and 乙 from the chat server, a manager named (14)
        tap(view.findViewById(R.id.tab_02));
        View audience = view.findViewById(R.id.mblive_audience_pager);
        chat.send("501", frame(14, "\"dstuid\":10000005,\"dstnickname\":\"观众丙\""));
        await(() -> rows(lists(audience).get(1), R.id.tv_nickname).size() == 2);
        assertTrue(rows(lists(audience).get(0), R.id.tv_nickname).containsAll(java.util.Arrays.asList("观众丙", "乙")));
        assertEquals("[房管戊, 观众丙]", rows(lists(audience).get(1), R.id.tv_nickname).toString());

        // the more grid of the deluxe room
        tap(view.findViewById(R.id.tab_03));
        GridView grid = (GridView) view.findViewById(R.id.live_more_grid);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(text(grid.getAdapter().getView(i, null, grid), R.id.tv_live_more));
        }
        assertEquals("[充值, 商城, 修改昵称, 豪华榜, 广播, 弹幕, 客服中心, 举报拉黑]", labels.toString());
        tapMore(room, "充值");
        assertEquals(ZhifuActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        tapMore(room, "客服中心");
        assertEquals(ServiceCenterActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        tapMore(room, "豪华榜");
        Intent rank = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SubPageActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(MbRankFragment.class, rank.getSerializableExtra("CLASSFRAMENT"));
        assertEquals("501", rank.getBundleExtra("bundle").getString("roomId"));

        // share
        tap(view.findViewById(R.id.ns_live_share_btn));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(((GridView) share.findViewById(R.id.gv_share)).getAdapter().getCount() > 0);
        share.dismiss();

        // leaving just after hiding the side videos: the room closes, its players stop, 乙 is told that 甲 left
        tap(view.findViewById(R.id.ns_live_mic_btn));
        tap(view.findViewById(R.id.ns_live_back_btn));
        assertTrue(host.get().isFinishing());
        IjkVideoView right = player(room, R.id.fl_playerview_right);
        host.pause();
        assertTrue(!right.isPlaying());
        host.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(10000001L, awaitB(2, null).getUid());
    }

    /**
     * The enter-room gates: an expired room (5002) and a room that needs its password (5001) are
     * refused; in an open room, the server's "transfer audience" (56) to a locked room leads to its
     * password page.
     */
    @Test
    public void refusedRoomsAndTransferToLockedRoom() throws Exception {
        ActivityController<LiveRoomActivity> expired = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent("502")).setup();
        await(() -> expired.get().isFinishing());
        assertEquals("房间已过期", ShadowToast.getTextOfLatestToast());

        ActivityController<LiveRoomActivity> locked = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent("503")).setup();
        await(() -> locked.get().isFinishing());
        assertEquals("需要输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, room(locked).getRoomInfo());

        loginB();
        ActivityController<LiveRoomActivity> host = enter(roomIntent("501"), 2);
        chat.send("501", frame(56, "\"rid\":\"503\",\"room_type\":\"1\""));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("503房间精彩活动开始了，赶快来围观吧!", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.get().isFinishing());
        await(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent pwd = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(EnterRoomInputPwdActivity.class.getName(), pwd.getComponent().getClassName());
        assertEquals("503", pwd.getBundleExtra("bundle").getString("roomId"));
        assertEquals("1", pwd.getBundleExtra("bundle").getString("isPlay"));
        assertTrue(backend.lastRequest("/room/checkUserInitRoomPassword").contains(" https://"));
    }
}
