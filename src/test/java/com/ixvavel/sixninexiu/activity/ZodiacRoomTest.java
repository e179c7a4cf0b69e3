/*
 * Drives ZodiacActivity end to end against three local socket servers: an HTTP backend that
 * answers fixed routes, a chat server and a game server. The backend's enterRoom answer carries
 * the chat port and the game port, so the activity finds both servers through it. The main test
 * enters room 99001, waits for the chat join, places two bets, then pushes a result and checks the
 * chat, the wheel, the balance and the history. Every server is rebuilt in setUp and torn down in
 * tearDown, so the tests share no connection. Background work is seen only by idling Robolectric's
 * main looper in idle and await.
 */
package com.ixvavel.sixninexiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GameConnection;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;
import com.ixvavel.sixninexiu.fragment.ZodiacFragment;
import com.ixvavel.sixninexiu.lib.view.ZodiacView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.ChatStandIn;
import standin.GameStandIn;

/**
 * The zodiac game room 99001 against the backend, chat and game server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ZodiacRoomTest {
    /**
     * Chat server that knows room 99001 with token tok-99001 and user 10000001 with money 500000.
     */
    private ChatStandIn chat;
    private GameStandIn game;
    private BackendStandIn backend;

    /**
     * The room token and ports given to the backend must match the servers started just before it,
     * so the servers start first.
     */
    @Before
    public void setUp() throws Exception {
        chat = new ChatStandIn().room("99001", "tok-99001").user(10000001L, 500000).start();
        game = new GameStandIn().start();
        String data = "{routes:{"
                + "'/v2/room_live/enterRoom':{data:{rid:99001,uid:30009,artistuid:30009,nickname:'生肖房',"
                + "roomtoken:'tok-99001',g_ip:'127.0.0.1',g_port:'" + chat.getPort() + "',"
                + "game12ip:'127.0.0.1:" + game.getPort() + "',usercount:2}},"
                + "'/live/userlist/getLiveRoomUserList':{data:{user:[{uid:10000005,nickname:'观众丙'}]}},"
                + "'/game/bet/getBetRecord':{data:[{time:'10:00',outer_id:13,outer_name:'大'}]}}}";
        // The route table uses single quotes and unquoted keys, which Gson's lenient parse
        // accepts; writing it back out gives the backend strict JSON.
        backend = new BackendStandIn(new Gson().toJson(new Gson().fromJson(data, Object.class))).start();
        // lastClickTime is static, so a click time from an earlier test would otherwise carry over
        // into this one.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /**
     * Client connections are closed before their servers stop, and the backend stops last.
     */
    @After
    public void tearDown() {
        LiveChatManager.getInstance().release();
        GameConnection.getInstance().disconnect();
        chat.stop();
        game.stop();
        PendingAnswers.settle();
        backend.stop();
    }

    /**
     * Money is fixed at 500000; only wealth changes, because wealth is what the room's entry check
     * reads.
     */
    private static void login(long wealth) {
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson("{uid:10000001,nickname:'玩家甲',"
                + "token:'tok-a',money:500000,wealth:" + wealth + "}", UserBase.class));
        NineShowApplication.getManager().setLogin(true);
    }

    /**
     * Advances the paused main looper by 50 ms of virtual time, running any messages posted from
     * socket threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Polls up to 400 times, each time 50 ms virtual plus 10 ms real sleep. That is about 4 s of
     * wall time and 20 s of looper time before it fails with "timed out".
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
     * Finds the first chat row with this msgId and, if content is given, containing it.
     * String.valueOf turns a null content into "null", so a null never throws here. Returns null
     * when the list has no adapter yet.
     */
    private static ChatMessage chatRow(ZodiacFragment room, int msgId, String content) {
        ListAdapter adapter = ((ListView) room.getChatFragment().getView().findViewById(R.id.live_chat_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ChatMessage m = (ChatMessage) adapter.getItem(i);
            if (m.getMsgId() == msgId && (content == null || String.valueOf(m.getContent()).contains(content))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Reads a private int field by reflection; getDeclaredField looks only at the object's own
     * class, not its superclasses.
     */
    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /**
     * Depth-first search for the bet button whose text begins with the sign's name and a newline.
     * For example, "龙\n总100\n我100" matches "龙", and the newline keeps one name from matching a
     * longer label.
     */
    private static Button betButton(View root, String name) {
        if (root instanceof Button && ((Button) root).getText().toString().startsWith(name + "\n")) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = betButton(((ViewGroup) root).getChildAt(i), name);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * A rich user enters room 99001: chat and game servers joined, a round starts, two bets go to
     * the game server and come back as the round's bets, the result stops the wheel on the winning
     * signs and is announced in the chat and added to the history.
     */
    @Test
    public void enterBetOnTwoSignsAndSeeTheResult() throws Exception {
        // Wealth 800000 passes the room's wealth check; poorOrLoggedOutUserIsRefused shows 1000 is
        // refused.
        login(800000);
        final ZodiacActivity activity = Robolectric.buildActivity(ZodiacActivity.class).setup().get();
        final ZodiacFragment room = (ZodiacFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        // The room is ready once enterRoom has answered and the chat server's 1001 row is listed.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.getRoomInfo() != null && chatRow(room, 1001, null) != null;
            }
        });
        // chat in the room
        chat.send("99001", "{\"msghead\":{\"msgid\":3,\"rid\":\"99001\",\"uid\":10000005},"
                + "\"msgbody\":{\"uid\":10000005,\"nickname\":\"观众丙\",\"content\":\"开奖啦\"}}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chatRow(room, 3, "开奖啦") != null;
            }
        });
        // a round starts; the bet panel opens from the chat page's button
        Thread.sleep(300);
        game.startRound();
        room.getChatFragment().getView().findViewById(R.id.iv_tab_type).performClick();
        idle();
        // The tap opens the bet panel as a Dialog; its decor view is searched for the bet buttons.
        Dialog panel = ShadowDialog.getLatestDialog();
        final View content = panel.getWindow().getDecorView();
        Thread.sleep(300);
        idle();
        betButton(content, "龙").performClick();
        betButton(content, "马").performClick();
        // Both bets must reach the game server, and its answer must show this user's 100 on the 马
        // button.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return game.bets.size() == 2 && betButton(content, "马").getText().toString().contains("我100");
            }
        });
        // Sign ids follow tap order: 龙 went first as id 5, 马 second as id 7.
        assertEquals(5, game.bets.get(0).get("id").getAsInt());
        assertEquals(7, game.bets.get(1).get("id").getAsInt());
        // Button text has three lines: the sign, the round total, and this user's own stake.
        assertEquals("龙\n总100\n我100", betButton(content, "龙").getText().toString());

        // the result: outer ring 猪 (id 12, cell 11), inner ring 狗 (id 11, cell 1)
        game.sendResult(12, "猪", 11, "狗", "[{uid:'10000001',nickname:'玩家甲',allPrice:100000,money:600000,tokencoin:0}]");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chatRow(room, -7, null) != null;
            }
        });
        // Rows are found by identity so the row's own view can be built, and its text read,
        // through the adapter.
        ChatMessage result = chatRow(room, -7, null);
        ListView chatList = (ListView) room.getChatFragment().getView().findViewById(R.id.live_chat_list);
        int resultIndex = 0;
        while (chatList.getAdapter().getItem(resultIndex) != result) {
            resultIndex++;
        }
        View resultRow = chatList.getAdapter().getView(resultIndex, null, chatList);
        String resultText = ((TextView) resultRow.findViewById(R.id.tv_content)).getText().toString();
        // The inner sign comes before the outer one, and both sit after the rest of the
        // announcement.
        assertTrue(resultText, resultText.endsWith("本轮中奖生肖为 狗 猪 "));
        // Gift 0 is the inner ring and gift 1 the outer one, each with its sign's drawable id as
        // gid.
        ZodiacGiftInfo inner = result.getGifts().get(0);
        ZodiacGiftInfo outer = result.getGifts().get(1);
        assertEquals("狗", inner.getMessage());
        assertEquals(String.valueOf(R.drawable.zodiac_bets_dog), inner.getGid());
        assertEquals("猪", outer.getMessage());
        assertEquals(String.valueOf(R.drawable.zodiac_bets_pig), outer.getGid());
        ZodiacView wheel = (ZodiacView) room.getView().findViewById(R.id.zodiacView);
        assertEquals(1, field(wheel, "innerIndex"));
        assertEquals(11, field(wheel, "outerIndex"));
        // Money is set from the winner entry's 600000; it does not add to the old 500000.
        assertEquals(600000, NineShowApplication.mUserBase.getMoney());

        // the history: the round just drawn first, then the one loaded from the server
        room.getView().findViewById(R.id.zodiac_history).performClick();
        idle();
        ListView history = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.zodiac_history_lv);
        // Two rows: this round, plus the one record from the getBetRecord route. The new round is
        // first, with outer id 12.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(12, ((com.ixvavel.sixninexiu.bean.ZodiacHistoryItem) history.getAdapter().getItem(0)).getOuter_id());
    }

    /** A user under the wealth the room asks is refused, and so is a logged-out user (no wealth). */
    @Test
    public void poorOrLoggedOutUserIsRefused() throws Exception {
        // Wealth 1000 is below the room's bar: a toast is shown and the activity finishes during
        // setup.
        login(1000);
        ZodiacActivity activity = Robolectric.buildActivity(ZodiacActivity.class).setup().get();
        idle();
        assertEquals("六富以下不允许进入该房间！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A logged-out user has no UserBase; the toast is reset so the second check reads the new
        // toast and not the first one.
        NineShowApplication.getManager().setLogin(false);
        NineShowApplication.mUserBase = null;
        ShadowToast.reset();
        activity = Robolectric.buildActivity(ZodiacActivity.class).setup().get();
        idle();
        assertEquals("六富以下不允许进入该房间！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
