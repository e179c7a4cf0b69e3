package com.ixvavel.sixninexiu.fragment;

import static com.ixvavel.sixninexiu.fragment.PersonalRun.await;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.click;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.confirm;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.next;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.page;
import static com.ixvavel.sixninexiu.fragment.PersonalTabTest.child;
import static com.ixvavel.sixninexiu.fragment.PersonalTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MessageCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.SystemMsgActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.AnchorNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pages the 个人中心 menu of tab 4 opens, with 小明's items from standin/personal.json. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterPagesTest {
    /**
     * Assigned by every test, directly or through openFromMenu, because tearDown calls stop on it
     * without a null check.
     */
    private PersonalRun run;

    @After
    public void tearDown() {
        // These lists are static fields of the application, so clearing them keeps the notices
        // messageCentre adds from reaching a later test.
        NineShowApplication.anchorNotifications.clear();
        NineShowApplication.activityNotifications.clear();
        run.stop();
    }

    /** Logged in, tab 4 shown, one menu row of 个人中心 tapped: the activity it started. */
    private <T extends android.app.Activity> T openFromMenu(int rowId, Class<T> type) throws Exception {
        // Always logs in; click waits one second past the double-click guard before tapping, and
        // next fails unless the started intent names the requested class.
        run = new PersonalRun(true);
        click(child(run.openTab4(), PersonalCenterFragment.class).getView().findViewById(rowId));
        return next(run.main, type);
    }

    /**
     * Searches every fragment of the host, unlike page, which reads only R.id.container; the guard
     * and manager pages show two fragments at once, so the container alone cannot name the one
     * wanted.
     */
    private static <T extends Fragment> T shown(SubPageActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment f, int id) {
        return (ListView) f.getView().findViewById(id);
    }

    /**
     * The adapter is null until the first answer is shown; the count must match exactly, and await
     * gives up after 300 rounds of idling and a 10 ms sleep.
     */
    private static void awaitCount(final ListView list, final int count) throws Exception {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Four pages of props; the stealth card is used from the VIP page (the server told), one fewer left. */
    @Test
    public void myProps() throws Exception {
        MyPropsFragment props = page(openFromMenu(R.id.layout_myProps, SubPageActivity.class), MyPropsFragment.class);
        final ViewPager pager = (ViewPager) props.getView().findViewById(R.id.myprops_viewpager);
        // Waits for four page views to exist, since each page fills its own list from its own
        // answer.
        await(() -> pager.getAdapter() != null && pager.getChildCount() == 4);
        List<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            counts.add(((ListView) pager.getChildAt(i).findViewById(R.id.myprops_listview)).getAdapter().getCount());
        }
        // Sorting compares the four counts as a set, so the test does not depend on the order in
        // which the pager adds its child views.
        Collections.sort(counts);
        assertEquals("[2, 2, 2, 6]", counts.toString()); // cars, VIP, gifts, all

        click(props.getView().findViewById(R.id.myprop_tab_prerogative));
        // The prerogative tab selects page index 2, which is read below as the VIP page.
        assertEquals(2, pager.getCurrentItem());
        ListView vip = (ListView) pager.getChildAt(2).findViewById(R.id.myprops_listview);
        // getView builds a fresh row from the adapter's data, so the count is read again later by
        // building another row rather than by reusing this view.
        View card = vip.getAdapter().getView(0, null, vip);
        assertEquals("数量：2", text(card, R.id.tv_prop_num));
        click(card.findViewById(R.id.tv_prop_use));
        await(() -> "数量：1".equals(text(vip.getAdapter().getView(0, null, vip), R.id.tv_prop_num)));
        assertTrue(run.backend.lastRequest("/user/userstatus").contains("switchs=1"));
        NineShowApplication.mUserBase.setStealthState(2); // the next start: the saved user, then its data reloaded
        ((PersonalFragment) run.main.getSupportFragmentManager().findFragmentByTag("我的")).fetchUserInfo();
        await(() -> NineShowApplication.mUserBase.getStealthState() == 1);
    }

    /** The anchors I guard (a live one enters its room) and the fans who guard me. */
    @Test
    public void guards() throws Exception {
        // The noble-center row opens one SubPageActivity holding both guard fragments, so each is
        // found with shown.
        SubPageActivity host = openFromMenu(R.id.layout_my_noble_center, SubPageActivity.class);
        ListView mine = list(shown(host, GuardSubscribeFragment.class), R.id.subscribe_list);
        ListView me = list(shown(host, MyGuardFragment.class), R.id.guard_me_list);
        // The two lists load separately, so each is awaited on its own.
        awaitCount(mine, 2);
        awaitCount(me, 2);
        View first = mine.getAdapter().getView(0, null, mine);
        // The nickname row joins the anchor's name with the room number.
        assertEquals("主播小美（房间号:600001）", text(first, R.id.tv_nickname));
        assertEquals("直播中", text(first, R.id.tv_state));
        assertEquals("粉丝甲", text(me.getAdapter().getView(0, null, me), R.id.tv_nickname));
    }

    /** The rooms I manage, and my managers, one of whom is removed after confirming. */
    @Test
    public void managersWithOneRemoved() throws Exception {
        SubPageActivity host = openFromMenu(R.id.layout_manage, SubPageActivity.class);
        // The rooms-I-manage list is only checked for its two rows; the removal happens on the
        // managers list.
        awaitCount(list(shown(host, ManagerRoomFragment.class), R.id.guard_me_list), 2);
        MyManagerFragment managers = shown(host, MyManagerFragment.class);
        awaitCount(list(managers, R.id.guard_me_list), 3);

        ListView rows = list(managers, R.id.guard_me_list);
        // The action button of the first manager opens a dialog; nothing is sent until confirm
        // presses its positive button.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_action));
        confirm();
        // Three rows becoming two shows that the list was fetched again after the delete.
        awaitCount(list(managers, R.id.guard_me_list), 2);
        // 2001 is the uid of the first manager row, the one tapped; the reload that follows asks
        // for page 1.
        assertTrue(run.backend.lastRequest("/usermanager/delManager").contains("dstuid=2001"));
        assertTrue(run.backend.lastRequest("/usermanager/myManager").contains("page=1"));
        rows = list(managers, R.id.guard_me_list);
        assertEquals("管理乙", text(rows.getAdapter().getView(0, null, rows), R.id.tv_nickname));
    }

    /**
     * Gson reads the lenient JSON with unquoted keys and single quotes; name and time are spliced
     * in as they are, so neither may contain a single quote.
     */
    private static AnchorNotification anchorNotice(String name, String time) {
        AnchorNotification n = new com.google.gson.Gson().fromJson(
                "{name:'" + name + "',roomid:'600001',status:'1',time:'" + time + "',clicked:'false',room_type:6}",
                AnchorNotification.class);
        return n;
    }

    /** The system row first, then anchors newest first, kept so on every visit; the system row opens its page. */
    @Test
    public void messageCentre() throws Exception {
        // as the push receiver leaves them: oldest first
        NineShowApplication.anchorNotifications.clear();
        NineShowApplication.activityNotifications.clear();
        // Times 1465000000 and 1465100000 make 主播阿花 the newer notice, so the expected order lists
        // her before 主播小美.
        NineShowApplication.anchorNotifications.add(anchorNotice("主播小美", "1465000000"));
        NineShowApplication.anchorNotifications.add(anchorNotice("主播阿花", "1465100000"));
        ActivityNotification act = new ActivityNotification();
        act.setTitle("周末活动");
        act.setBody("充值送座驾");
        act.setTime("1465200000");
        NineShowApplication.activityNotifications.add(act);
        // Both counters start above zero so the test can see that tapping the message-centre row
        // clears them.
        NineShowApplication.unreadAnchors = 2;
        NineShowApplication.unreadActivities = 1;

        run = new PersonalRun(true);
        click(child(run.openTab4(), PersonalCenterFragment.class).getView().findViewById(R.id.layout_message_center));
        // The intent is taken by hand instead of through next, so the counters can be checked
        // before MessageCenterActivity exists.
        Intent intent = org.robolectric.Shadows.shadowOf(run.main).getNextStartedActivity();
        assertEquals(0, NineShowApplication.unreadAnchors + NineShowApplication.unreadActivities);
        // Registered with started so that stop destroys it at the end.
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup();
        PersonalRun.started(controller);
        assertEquals("系统消息,主播阿花,主播小美", titles(controller.get()));
        // A pause and resume rebuilds the list; the same order afterwards shows the anchors are
        // not reversed a second time on a later visit.
        controller.pause().resume();
        PersonalRun.idle();
        assertEquals("系统消息,主播阿花,主播小美", titles(controller.get()));

        ListView list = (ListView) controller.get().findViewById(R.id.msglist);
        // Row 0 is the system row; tapping its content opens SystemMsgActivity, which lists the
        // activity notices.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.content));
        SystemMsgActivity system = next(controller.get(), SystemMsgActivity.class);
        ListView msgs = (ListView) system.findViewById(R.id.listview);
        assertEquals("周末活动", text(msgs.getAdapter().getView(0, null, msgs), R.id.tv_msg_title));

        // Counters are set again so the delete below can be shown to clear only the activity
        // count.
        NineShowApplication.unreadAnchors = 2;
        NineShowApplication.unreadActivities = 1;
        // Deleting the system row zeroes unreadActivities, keeps unreadAnchors at 2 and drops the
        // row from the list.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.delete));
        assertEquals(0, NineShowApplication.unreadActivities);
        assertEquals(2, NineShowApplication.unreadAnchors);
        assertEquals("主播阿花,主播小美", titles(controller.get()));
    }

    /**
     * Joins the anchor_title of every adapter row with commas and no spaces, building each row
     * fresh from the adapter.
     */
    private static String titles(MessageCenterActivity page) {
        ListView list = (ListView) page.findViewById(R.id.msglist);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i > 0 ? "," : "").append(text(list.getAdapter().getView(i, null, list), R.id.anchor_title));
        }
        return out.toString();
    }

    /** The level explanation, opened in SubPageActivity (no page of the app links to it). */
    @Test
    public void levelExplanation() throws Exception {
        // Logged out, since this page needs no user.
        run = new PersonalRun(false);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubPageActivity.class);
        // SubPageActivity reads the fragment class from the CLASSFRAMENT extra, passed as a
        // Serializable Class.
        intent.putExtra("CLASSFRAMENT", LevelExplainFragment.class);
        SubPageActivity host = PersonalRun.started(Robolectric.buildActivity(SubPageActivity.class, intent).setup());
        ListView levels = list(page(host, LevelExplainFragment.class), R.id.listview_level);
        // Ten levels are listed; row 1 shows the coin amount of the second level.
        assertEquals(10, levels.getAdapter().getCount());
        assertEquals("1000九币", text(levels.getAdapter().getView(1, null, levels), R.id.leve_coin));
        // The title bar's left button finishes the host activity.
        click(host.findViewById(R.id.left_btn));
        assertTrue(host.isFinishing());
    }
}
