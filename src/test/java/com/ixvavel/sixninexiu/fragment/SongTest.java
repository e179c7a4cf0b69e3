/*
 * Drives the song-request screens of a live room under Robolectric, against a chat server
 * (ChatStandIn) and an HTTP backend (BackendStandIn) fed from songs.json. setUp starts the chat
 * server first, because its port is written into the backend data. It then clears CommonUtils'
 * lastClickTime and logs the user in. Tests advance the main looper with idle, await and tap, read
 * list rows through the adapters with rows, and find nested fragments with page. They count
 * backend requests by path to tell when a buy or a reload has been answered.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveChatManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.ChatStandIn;

/**
 * Requesting songs against the stand-ins (standin/songs.json): room 700001 (level 8, a
 * song costs 10000), user 甲 with 12000 coins, so the first request is paid and the second refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SongTest {
    private ChatStandIn chat;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The chat server is started before anything else: its port is read after start() and is
        // needed to build the backend's data.
        chat = new ChatStandIn().room("700001", "tok-700001").user(10000001L, 12000).start();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource. Each CHAT_PORT placeholder is then replaced with this run's chat port before
        // the backend serves it.
        String data = new Scanner(SongTest.class.getResourceAsStream("/standin/songs.json"), "UTF-8")
                .useDelimiter("\\A").next().replace("CHAT_PORT", String.valueOf(chat.getPort()));
        backend = new BackendStandIn(data).start();
        // lastClickTime is static, hence setLong(null, ...). Zeroing it through reflection keeps a
        // value left by an earlier test from carrying into this one.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Logs in as user 10000001 with 12000 coins, the same uid and balance the chat server was
        // given, so client and server agree before the first buy.
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(
                "{uid:10000001,nickname:'点歌甲',token:'tok-s',money:12000}", UserBase.class));
        NineShowApplication.getManager().setLogin(true);
    }

    @After
    public void tearDown() {
        // The chat manager is released before the chat server stops. Pending answers are settled
        // before the backend goes away.
        LiveChatManager.getInstance().release();
        chat.stop();
        PendingAnswers.settle();
        backend.stop();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 20 ms of looper time; the callers'
        // Thread.sleep calls give real background threads time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 rounds, each advancing the looper 20 ms and sleeping 10 ms. A condition
        // therefore gets about 4 s of wall time and 8 s of looper time before the timeout error.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void tap(View view) {
        // Advances 600 ms of looper time before each click so taps are spaced apart. performClick
        // returns true only when a click listener ran, so the assert catches a view with none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    private static View popup() {
        // Takes the most recently shown popup, so it must be called right after the tap that opens
        // it; a closed popup fails the isShowing check.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Searches top-level fragments and one level of their child fragments. The first match in
        // manager order wins, and a fragment nested deeper is never found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Each row of a song list as "name|original|status" (name alone when a row lacks the others). */
    private static List<String> rows(Fragment page) {
        // Rows are built by calling the adapter's getView with no recycled view, so they reflect
        // the adapter's data rather than what the ListView has laid out.
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        // A list with no adapter yet counts as zero rows, letting awaitRows keep polling instead
        // of failing.
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // status is null in layouts that lack it, giving "name|original". The requested list's
            // rows carry a third part, such as "...|已拒绝".
            TextView status = (TextView) row.findViewById(R.id.status);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.original)).getText()
                    + (status != null ? "|" + status.getText() : ""));
        }
        return rows;
    }

    private static void awaitRows(final Fragment page, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count, so a list that grows past count never matches and ends
                // in the timeout.
                return rows(page).size() == count;
            }
        });
    }

    /**
     * Counts every logged request whose text contains path anywhere, scanning a copy of the
     * request list.
     */
    private int count(String path) {
        int n = 0;
        for (String r : new ArrayList<String>(backend.requests)) {
            n += r.contains(path) ? 1 : 0;
        }
        return n;
    }

    private int buys() {
        return count("/send/buySong");
    }

    /** Waits for the answer to the n-th buy: it takes down the loading dialog its request put up. */
    private void awaitBuys(final int n) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count alone can be reached before the answer arrives, and the loading dialog
                // closing marks the answer. A dialog must have been shown at least once, since
                // getLatestDialog is dereferenced.
                return buys() == n && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // After the answer, 20 more rounds of idle and sleep let follow-up work, such as the toast
        // and list updates, run before the caller asserts.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * In room 700001, 更多 → 点歌 opens the song panel: the anchor's three songs at 10000 coins, the
     * requested list with the anchor's answers (已同意 / 已拒绝). 甲 requests 后来 (paid, shown as 待处理
     * in the requested list after a pull), then 童话 with 2000 coins left: refused, list unchanged.
     */
    @Test
    public void requestSongsFromRoomPanel() throws Exception {
        AnchorInfo anchor = new AnchorInfo();
        // rid 700001 is the room the chat server was set up with in setUp.
        anchor.setRid("700001");
        anchor.setStatus(1);
        anchor.setRoomType(2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mb_anchor", anchor);
        // The activity is told which fragment to host through CLASSFRAMENT and receives the anchor
        // inside the "bundle" extra under mb_anchor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBLiveRoomActivity.class)
                .putExtra("CLASSFRAMENT", MbLiveRoomFragment2.class).putExtra("bundle", bundle);
        ActivityController<MBLiveRoomActivity> controller = Robolectric.buildActivity(MBLiveRoomActivity.class, intent).setup();
        final FragmentActivity room = controller.get();
        final MbLiveRoomFragment2 live = (MbLiveRoomFragment2) room.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Waits until the fragment holds its room info before touching the drawer.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.getRoomInfo() != null;
            }
        });

        // Child index 1 of the drawer is taken as the song entry; reordering the drawer's children
        // changes which entry this taps.
        tap(((ViewGroup) live.getView().findViewById(R.id.ll_liveroom_drawer)).getChildAt(1)); // 点歌
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.fl_panel_content) instanceof SongPanelFragment);

        PlaySongListFragment menu = page(room, PlaySongListFragment.class);
        SongListFragment requested = page(room, SongListFragment.class);
        awaitRows(menu, 3);
        assertEquals("[月亮代表我的心|邓丽君, 后来|刘若英, 童话|光良]", rows(menu).toString());
        assertEquals("该主播点歌需花费10000九币", ((TextView) menu.getView().findViewById(R.id.warn_text)).getText().toString());
        awaitRows(requested, 2);
        assertEquals("[青花瓷|周杰伦|已同意, 稻香|周杰伦|已拒绝]", rows(requested).toString());

        ListView songs = (ListView) menu.getView().findViewById(R.id.listview);
        // Row 1 is the second song. Its btn opens a confirm popup whose edit field is prefilled
        // with the anchor's nickname as recipient.
        tap(songs.getAdapter().getView(1, null, songs).findViewById(R.id.btn));
        View confirm = popup();
        assertEquals("歌手小雅", ((EditText) confirm.findViewById(R.id.txt_dialog_edit)).getText().toString());
        // Confirming sends /send/buySong. 12000 − 10000 leaves 2000 coins, too few for a second
        // song at 10000.
        tap(confirm.findViewById(R.id.txt_standard_dialog_confirm));
        awaitBuys(1);
        assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());
        // The logged request must carry id=2 for the second song, the recipient name and the room
        // id, in that order.
        assertTrue(backend.requests.toString(), backend.requests.toString().contains("id=2, toname=歌手小雅, rid=700001"));

        // The return value is unused; only the reload this call starts matters.
        requested.getBroadcastManager(); // what its pull-to-refresh runs
        awaitRows(requested, 3);
        // The new song is the third row, after the two from songs.json, with the pending status.
        assertEquals("后来|刘若英|待处理", rows(requested).get(2));

        // Cleared so the null check below sees only toasts raised by the second buy.
        ShadowToast.reset();
        tap(songs.getAdapter().getView(2, null, songs).findViewById(R.id.btn));
        // Cancelling the recipient prompt still sends a buy, as awaitBuys(2) shows. With 2000
        // coins left, no success toast follows.
        tap(popup().findViewById(R.id.txt_standard_dialog_cancel)); // no recipient
        awaitBuys(2);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // 12000 − 10000 = 2000: only the first buy was charged.
        assertEquals(12000 - 10000, backend.findById("10000001").get("money").getAsInt());
        // Records the load count and the first row object. A reload's answer gives the adapter new
        // item objects, so a different object at position 0 proves a refresh even though the
        // content is the same.
        final int loads = count("/room/getSelectSongList");
        final ListView requestedList = (ListView) requested.getView().findViewById(R.id.listview);
        final Object shown = requestedList.getAdapter().getItem(0); // the reload's answer brings the same rows anew
        requested.getBroadcastManager();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the request count can rise before its answer reaches
                // the adapter.
                return count("/room/getSelectSongList") > loads && requestedList.getAdapter().getItem(0) != shown;
            }
        });
        // Still exactly two buys, so the reload did not send another.
        awaitBuys(2);
        assertEquals(3, rows(requested).size());

        // the room made anew (the screen turned): the panel's pages come back with the room, and take a typed song
        controller.recreate();
        FragmentActivity again = controller.get();
        awaitRows(page(again, PlaySongListFragment.class), 3);
        awaitRows(page(again, SongListFragment.class), 3);
        // The panel's own input field and confirm button request a typed song; the same recipient
        // popup, prefilled with the anchor's nickname, must appear.
        View panel = page(again, SongPanelFragment.class).getView();
        ((EditText) panel.findViewById(R.id.et_input_songName)).setText("小幸运");
        tap(panel.findViewById(R.id.btn_input_song_confirm));
        assertEquals("歌手小雅", ((EditText) popup().findViewById(R.id.txt_dialog_edit)).getText().toString());
    }

    /**
     * The full song page (SubPage + SongTabsFragment), made anew once: 点歌 lists the songs, the title bar's right
     * button adds a typed song, which is bought by name and singer and appears in 已点歌 at once.
     */
    @Test
    public void requestTypedSongOnSongPage() throws Exception {
        Bundle args = new Bundle();
        // LEVEL, NICKNAME and ROOMID travel in the bundle that SubPageActivity hands to
        // SongTabsFragment; ROOMID matches the room the chat server holds.
        args.putInt("LEVEL", 3);
        args.putString("NICKNAME", "歌手小雅");
        args.putString("ROOMID", "700001");
        ActivityController<SubPageActivity> controller = Robolectric.buildActivity(SubPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class)
                        .putExtra("CLASSFRAMENT", SongTabsFragment.class).putExtra("bundle", args)).setup();
        // Waits for the first load, so the recreate below happens with the list already filled.
        awaitRows(page(controller.get(), SongRequestFragment.class), 3);
        // the page made anew (the screen turned): its pages come back with the room, and the title bar adds to them
        controller.recreate();
        FragmentActivity activity = controller.get();
        SongRequestFragment menu = page(activity, SongRequestFragment.class);
        PlayedSongListFragment played = page(activity, PlayedSongListFragment.class);
        awaitRows(menu, 3);
        // The played list starts with the two rows from songs.json.
        awaitRows(played, 2);

        // The title bar's right button opens the add-song popup with name and singer fields.
        tap(activity.findViewById(R.id.right_btn));
        View add = popup();
        ((EditText) add.findViewById(R.id.song_name_edit)).setText("小幸运");
        ((EditText) add.findViewById(R.id.singer_edit)).setText("田馥甄");
        tap(add.findViewById(R.id.add_song_btn));
        // A second popup asks to confirm the recipient; confirming sends the buy with name,
        // singer, recipient and room.
        tap(popup().findViewById(R.id.txt_standard_dialog_confirm));
        awaitBuys(1);
        assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.toString().contains("name=小幸运, original=田馥甄, toname=歌手小雅, rid=700001"));
        // The played list reaches three rows without any reload call, with the new song appended
        // last.
        assertEquals(3, rows(played).size());
        assertTrue(rows(played).get(2), rows(played).get(2).startsWith("小幸运|田馥甄"));
    }

}
