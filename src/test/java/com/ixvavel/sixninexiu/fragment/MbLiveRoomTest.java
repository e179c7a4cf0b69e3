package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.ZodiacActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.lib.socket.ChatClient;
import com.ixvavel.sixninexiu.lib.socket.ChatHandler;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.ChatStandIn;

/**
 * The phone live room against the backend and chat server stand-ins (standin/mbroom.json):
 * user 甲 in the app, user 乙 on a bare chat client in the same room 600001.
 */
@RunWith(RobolectricTestRunner.class)
public class MbLiveRoomTest {
    private static final String USER_A = "{uid:10000001,nickname:'看客甲',token:'tok-a',money:1000}";
    private ChatStandIn chat;
    private BackendStandIn backend;
    private ChatClient clientB;
    private final List<ChatMessage> seenByB = new ArrayList<ChatMessage>();
    private ActivityController<MBLiveRoomActivity> host;

    @Before
    public void setUp() throws Exception {
        // animations advance with the clock the test moves, not all at once when they start
        ShadowChoreographer.setPaused(true);
        chat = new ChatStandIn().room("600001", "tok-600001").room("600107", "tok-600107").user(10000001L, 1000)
                .hotprice("600001", 100).start();
        String data = new Scanner(MbLiveRoomTest.class.getResourceAsStream("/standin/mbroom.json"), "UTF-8")
                .useDelimiter("\\A").next().replace("CHAT_PORT", String.valueOf(chat.getPort()));
        backend = new BackendStandIn(data).start();
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(USER_A, UserBase.class));
        NineShowApplication.getManager().setLogin(true);
        // the gift list the app fetches at start
        Robolectric.buildIntentService(DownLoadService.class,
                new Intent(DownLoadService.ACTION_GET_GIFT_LIST)).create().handleIntent();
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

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

    /** Taps a view after the double-tap guard's 500 ms. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    /** User 乙 logs in to room 600001 on a bare chat client and records what the server sends. */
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
        sendB(1, "\"token\":\"tok-600001\",\"uid\":10000002,\"nickname\":\"乙\",\"os\":1");
        awaitB(19, null);
    }

    private void sendB(int msgid, String body) {
        clientB.send("{\"msghead\":{\"msgid\":" + msgid + ",\"rid\":600001,\"uid\":10000002},\"msgbody\":{" + body + "}}\r\n");
    }

    /** The first line 乙 got with this msgid and, if given, this content or nickname. */
    private ChatMessage awaitB(final int msgId, final String content) throws Exception {
        final ChatMessage[] found = new ChatMessage[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ChatMessage m : seenByB) {
                    if (m.getMsgId() == msgId && (content == null || content.equals(m.getContent())
                            || content.equals(m.getNickname()))) {
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The intent the phone-live list sends for an anchor. */
    private static Intent roomIntent(String rid, int status) {
        AnchorInfo anchor = new AnchorInfo();
        anchor.setRid(rid);
        anchor.setStatus(status);
        anchor.setRoomType(6);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mb_anchor", anchor);
        return new Intent(RuntimeEnvironment.getApplication(), MBLiveRoomActivity.class)
                .putExtra("CLASSFRAMENT", MbLiveRoomFragment2.class).putExtra("bundle", bundle);
    }

    /** Opens the room host and waits until the room is entered. */
    private MbLiveRoomFragment2 enter(Intent intent) throws Exception {
        host = Robolectric.buildActivity(MBLiveRoomActivity.class, intent).setup();
        final MbLiveRoomFragment2 room = (MbLiveRoomFragment2) host.get().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room.getRoomInfo() != null;
            }
        });
        return room;
    }

    private static View view(MbLiveRoomFragment2 room, int id) {
        return room.getChatFragment().getView().findViewById(id);
    }

    /** The rows of the room's public chat list as the user sees them. */
    private static List<String> chatRows(MbLiveRoomFragment2 room) {
        ListView list = (ListView) view(room, R.id.lv_chat_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        }
        return rows;
    }

    private static void awaitRow(final MbLiveRoomFragment2 room, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String row : chatRows(room)) {
                    if (row.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static <T extends Fragment> T panel(MbLiveRoomFragment2 room, Class<T> type) {
        Fragment f = room.getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_panel_content);
        assertTrue("panel " + f, type.isInstance(f));
        return type.cast(f);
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
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(lists(group.getChildAt(i)));
            }
        }
        return found;
    }

    private static void awaitCounts(final View root, final int... counts) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ListView> found = lists(root);
                if (found.size() < counts.length) {
                    return false;
                }
                for (int i = 0; i < counts.length; i++) {
                    ListView list = found.get(i);
                    int headers = list.getHeaderViewsCount();
                    if (list.getAdapter() == null || list.getAdapter().getCount() - headers != counts[i]) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** 甲's login reached the server: its 1001 set the head count to one. */
    private static void awaitLoggedIn(final MbLiveRoomFragment2 room) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1人在线".equals(((TextView) view(room, R.id.tv_anchor_fans)).getText().toString());
            }
        });
    }

    // endregion

    /**
     * From the phone-live list into room 600001: the stream plays, 甲 is logged in on the chat server,
     * public chat both ways (an empty line refused), a private message each way, a gift with its
     * show slot, floating effect and marquee, then leaving the room.
     */
    @Test
    public void watchChatPrivateChatGiftAndLeave() throws Exception {
        loginB();

        // the phone-live list: MainTabActivity's tab 2 "手机直播"
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        idle();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent toRoom = shadowOf(main).getNextStartedActivity();
        assertEquals(MBLiveRoomActivity.class.getName(), toRoom.getComponent().getClassName());
        final MbLiveRoomFragment2 room = enter(toRoom);
        assertEquals("rtmp://pull.streamhost.example/live/600001", room.getStreamUrl());
        assertEquals("主播小美", ((TextView) view(room, R.id.tv_anchor_name)).getText().toString());

        // 甲 logged in: the server announced him to the room
        assertEquals(10000001L, awaitB(1001, "看客甲").getUid());
        awaitRow(room, "聊天服务器连接成功");

        // public chat: an empty line is refused, then 甲's line reaches 乙 and 乙's reaches 甲
        tap(view(room, R.id.iv_mb_liveroom_chat));
        EditText input = (EditText) view(room, R.id.et_input_content);
        tap(view(room, R.id.bt_input_send));
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("主播晚上好");
        tap(view(room, R.id.bt_input_send));
        assertEquals(10000001L, awaitB(3, "主播晚上好").getUid());
        awaitRow(room, "主播晚上好");
        sendB(3, "\"srcuid\":10000002,\"srcnickname\":\"乙\",\"dstuid\":0,\"content\":\"大家好\"");
        awaitRow(room, "大家好");

        // private chat: 乙 writes to 甲, 甲 sees the flag, opens the list and answers
        sendB(4, "\"srcuid\":10000002,\"srcnickname\":\"乙\",\"dstuid\":10000001,\"dstnickname\":\"看客甲\",\"content\":\"悄悄话\"");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(room, R.id.mb_privatechat_flag).getVisibility() == View.VISIBLE;
            }
        });
        tap(view(room, R.id.iv_mb_liveroom_privatechat));
        ListView lately = (ListView) view(room, R.id.lv_lately_privatechat);
        assertEquals("乙（1）", ((TextView) lately.getAdapter().getView(0, null, lately)).getText().toString());
        lately.performItemClick(lately.getAdapter().getView(0, null, lately), 0, 0);
        idle();
        assertEquals("与乙私聊", ((TextView) view(room, R.id.tv_privatechat_title)).getText().toString());
        ListView whispers = (ListView) view(room, R.id.lv_privatechat);
        assertEquals("乙：悄悄话", whispers.getAdapter().getItem(0));
        ((EditText) view(room, R.id.et_privatechat)).setText("收到");
        tap(view(room, R.id.bt_privatechat_send));
        assertEquals(10000001L, awaitB(4, "收到").getUid());
        tap(view(room, R.id.iv_privatechat_close));

        // a gift: the panel lists the stand-in's gifts; one 玫瑰 goes to the anchor
        tap(view(room, R.id.iv_mb_liveroom_gift));
        View panel = popup();
        GridView gifts = (GridView) panel.findViewById(R.id.gv_gift_list);
        assertEquals(2, gifts.getAdapter().getCount());
        assertEquals("九币：1000", ((TextView) panel.findViewById(R.id.tv_gift_balance)).getText().toString());
        gifts.performItemClick(gifts.getChildAt(0), 0, 1);
        tap(panel.findViewById(R.id.bt_gift_send));
        // the gift comes back from the server: its show slot (3 s), floating effect, chat row and balance
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View slot = view(room, R.id.ll_gift_slot1);
                return slot != null && slot.getVisibility() == View.VISIBLE;
            }
        });
        View slot = view(room, R.id.ll_gift_slot1);
        assertEquals("看客甲", ((TextView) slot.findViewById(R.id.tv_gift_show_name)).getText().toString());
        assertEquals("送主播小美玫瑰", ((TextView) slot.findViewById(R.id.tv_gift_show_gift)).getText().toString());
        assertEquals("×1", ((TextView) slot.findViewById(R.id.tv_gift_show_count)).getText().toString());
        assertTrue(((android.view.ViewGroup) view(room, R.id.ns_groupgiftview)).getChildCount() > 0);
        assertEquals(990, NineShowApplication.mUserBase.getMoney());
        assertEquals("热度 110", ((TextView) view(room, R.id.tv_anchor_coin)).getText().toString());
        awaitRow(room, "玫瑰");
        ChatMessage gift = awaitB(8, null);
        assertEquals(1, gift.getGid());
        assertEquals("主播小美", gift.getDstusername());
        // the server's site-wide marquee for a gift
        chat.send("600001", "{\"msghead\":{\"msgid\":25,\"rid\":600001,\"uid\":10000002},\"msgbody\":{\"type\":\"1\","
                + "\"nickname\":\"乙\",\"dstusername\":\"主播小美\",\"gid\":2,\"giftCount\":1,\"giftName\":\"跑车\"}}");
        final TextView marquee = (TextView) view(room, R.id.ns_live_gift_marquee);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marquee.getVisibility() == View.VISIBLE && marquee.getText().toString().contains("跑车");
            }
        });

        // leaving: the room closes and 乙 is told that 甲 left
        tap(room.getView().findViewById(R.id.iv_liveroom_close));
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        assertEquals(10000001L, awaitB(2, null).getUid());
    }

    /** Hearts go to the room; the count shown is the room's total that the chat server answers. */
    @Test
    public void heartsSentRaiseTheRoomsCount() throws Exception {
        final MbLiveRoomFragment2 room = enter(roomIntent("600001", 1));
        awaitLoggedIn(room);
        for (final String total : new String[] {"5", "10"}) {
            tap(view(room, R.id.rl_heart_layout));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // the count shows "5" before any answer too; only the server's 55 starts the heart tick (4000)
                    return total.equals(((TextView) view(room, R.id.heart_num_tv)).getText().toString())
                            && room.getChatFragment().handler.hasMessages(4000);
                }
            });
        }
    }

    /** A system line in the chat that links room 99001, the zodiac room, opens ZodiacActivity when tapped. */
    @Test
    public void zodiacRoomLinkInChatOpensZodiacActivity() throws Exception {
        MbLiveRoomFragment2 room = enter(roomIntent("600001", 1));
        awaitLoggedIn(room);
        chat.send("600001", "{\"msghead\":{\"msgid\":34,\"rid\":600001,\"uid\":0},"
                + "\"msgbody\":{\"rid\":\"99001\",\"isplay\":\"1\",\"content\":\"十二生肖开局啦\"}}");
        awaitRow(room, "十二生肖开局啦");
        ListView list = (ListView) view(room, R.id.lv_chat_list);
        TextView row = (TextView) list.getAdapter().getView(chatRows(room).size() - 1, null, list).findViewById(R.id.tv_content);
        Spanned text = (Spanned) row.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row);
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ZodiacActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The room's side panels: the audience and managers (from the viewer list), the anchor's card
     * with the guard list, following the anchor, the true-love fans and the contribution ranking.
     */
    @Test
    public void audienceGuardFollowFansAndContributionPanels() throws Exception {
        final MbLiveRoomFragment2 room = enter(roomIntent("600001", 1));
        final MbLiveRoomFragment chatLayer = room.getChatFragment();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatLayer.anchorInfo != null;
            }
        });

        // the viewers in the head bar; one of them opens the audience panel: 2 users, 1 manager
        final View viewers = view(room, R.id.hlv_viewer_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.AdapterView<?>) viewers).getAdapter() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((android.widget.AdapterView<?>) viewers).performItemClick(null, 0, 0);
        idle();
        awaitCounts(panel(room, AudienceFragment.class).getView(), 2, 1);

        // the anchor's card, and from it the guard list (one of two guards online)
        tap(view(room, R.id.iv_anchor_avatar));
        View card = popup();
        assertEquals("主播小美", ((TextView) card.findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals("粉丝 120  守护 2", ((TextView) card.findViewById(R.id.tv_card_info)).getText().toString());
        tap(card.findViewById(R.id.tv_card_guard));
        View guards = panel(room, GuardListFragment.class).getView();
        assertEquals("(1/2)", ((TextView) guards.findViewById(R.id.tv_online_num)).getText().toString());
        awaitCounts(guards, 2);

        // follow: the button gives way to the true-love icon, which opens the true-love fans
        tap(view(room, R.id.tv_add_attention));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "关注成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, view(room, R.id.tv_add_attention).getVisibility());
        assertEquals(View.VISIBLE, view(room, R.id.iv_lovefans).getVisibility());
        assertTrue(chatLayer.roomInfo.isfollow());
        tap(view(room, R.id.iv_lovefans));
        final View loveFans = panel(room, LoveFansFragment.class).getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "主播小美".equals(((TextView) loveFans.findViewById(R.id.tv_username)).getText().toString());
            }
        });

        // the contribution ranking of the day and of the month
        tap(view(room, R.id.ll_liveroom_coin));
        awaitCounts(panel(room, FansRankFragment.class).getView(), 1, 2);
    }

    /**
     * A room whose anchor is off air shows the empty-room page and plays nothing; a live room the
     * server closes is left; a blocked user is refused; a gift costing more than the balance is
     * not sent but offers a recharge; an unreachable chat server is reported.
     */
    @Test
    public void closedRoomBlockedUserAndTooFewCoins() throws Exception {
        MbLiveRoomFragment2 off = enter(roomIntent("600107", 0));
        idle();
        assertTrue(off.getChildFragmentManager().findFragmentById(R.id.fl_liveroom_empty) instanceof EmptyLiveRoomFragment);
        assertEquals(View.VISIBLE, off.getView().findViewById(R.id.fl_liveroom_empty).getVisibility());
        assertEquals(null, off.getStreamUrl());
        host.pause().stop().destroy();

        MbLiveRoomFragment2 room = enter(roomIntent("600001", 1));
        awaitLoggedIn(room);
        tap(view(room, R.id.iv_mb_liveroom_gift));
        View panel = popup();
        GridView gifts = (GridView) panel.findViewById(R.id.gv_gift_list);
        gifts.performItemClick(gifts.getChildAt(1), 1, 2);
        tap(panel.findViewById(R.id.bt_gift_send));
        android.app.AlertDialog recharge = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的九币不足，是否去充值？", shadowOf(recharge).getMessage().toString());

        chat.send("600001", "{\"msghead\":{\"msgid\":49,\"rid\":600001,\"uid\":30003},\"msgbody\":{\"on_off\":0}}");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.get().isFinishing();
            }
        });
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
        host.pause().stop().destroy();

        final MBLiveRoomActivity blocked = Robolectric.buildActivity(MBLiveRoomActivity.class, roomIntent("600200", 1))
                .setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return blocked.isFinishing();
            }
        });
        assertEquals("你已被封禁，请联系官方人员解禁", ShadowToast.getTextOfLatestToast());

        // the chat server unreachable: the room says the connection is lost instead of "connecting"
        chat.stop();
        MbLiveRoomFragment2 unreachable = enter(roomIntent("600001", 1));
        awaitRow(unreachable, "网络异常，聊天服务器连接断开");
    }

    /**
     * 更多 → 网络诊断 opens the feedback page with the room, though the room's video domain
     * (rtmp://pull.streamhost.example/live) has no "com:" to take a video host from.
     */
    @Test
    public void netCheckFromTheMoreMenuOpensFeedback() throws Exception {
        MbLiveRoomFragment2 room = enter(roomIntent("600001", 1));
        tap(view(room, R.id.iv_mb_liveroom_more_function));
        ViewGroup drawer = (ViewGroup) room.getView().findViewById(R.id.ll_liveroom_drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        View netCheck = drawer.getChildAt(7);
        assertEquals("网络诊断", ((TextView) netCheck.findViewById(R.id.tv_more_menu_name)).getText().toString());
        tap(netCheck);
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("600001", next.getStringExtra("roomId"));
    }
}
