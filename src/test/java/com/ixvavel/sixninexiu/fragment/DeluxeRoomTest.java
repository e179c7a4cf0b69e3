package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import standin.BackendStandIn;
import standin.ChatStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeluxeRoomTest {
    private static final String USER_A = "{uid:10000001,nickname:'看客甲',token:'tok-a',money:1000}";
    private ChatStandIn chat;
    private BackendStandIn backend;
    private ActivityController<LiveRoomActivity> host;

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
        chat.stop();
        backend.stop();
    }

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

    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    @Test
    public void explore() throws Exception {
        DeluxeRoomListActivity hall = Robolectric.buildActivity(DeluxeRoomListActivity.class).setup().get();
        final ListView list = (ListView) hall.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.item_left));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shadowOf(hall).peekNextStartedActivity() != null);
        Intent toRoom = shadowOf(hall).getNextStartedActivity();
        System.out.println("INTENT " + toRoom + " " + toRoom.getBundleExtra("bundle"));
        host = Robolectric.buildActivity(LiveRoomActivity.class, toRoom).setup();
        final DeluxeRoomLiveFragment room = (DeluxeRoomLiveFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> room.getRoomInfo() != null && room.getAnchorList().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("ANCHORS ok; users " + room.getChatUsers());
    }
}
