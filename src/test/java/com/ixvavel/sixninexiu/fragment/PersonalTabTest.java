package com.ixvavel.sixninexiu.fragment;

import static com.ixvavel.sixninexiu.fragment.PersonalRun.await;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.click;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.confirm;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.next;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.MyToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 4 "我的": header, wallet, badges, stealth, history; and the login prompt when logged out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {
    /**
     * Assigned by each test; tearDown stops it without a null check.
     */
    private PersonalRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the child fragment manager, which holds the fragments nested in tab 4 and in the
     * home page; throws AssertionError naming the type if none matches.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Name and wallet in the header; badges in the strip and, tapped, on their two pages. */
    @Test
    public void headerWalletAndBadges() throws Exception {
        run = new PersonalRun(true);
        View root = run.openTab4().getView();
        assertEquals("小明", text(root, R.id.textView_personal_userName));
        // money 123456 is shown in units of ten thousand: 123456 / 10000 = 12.3456, written
        // 12.35万; 88 is the tokencoin of the saved user.
        assertEquals("九币：12.35万  财富：88", text(root, R.id.tv_account_nine_wealth));
        final HorizontalListView strip = (HorizontalListView) root.findViewById(R.id.hlv_badge_list);
        // the activity badge and the anchor's two task badges
        await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3);

        // The badge row opens BadgesFragment, whose child fragments each hold one grid; their
        // counts are listed in the manager's order.
        click(root.findViewById(R.id.ll_badge_view));
        BadgesFragment badges = page(next(run.main, SubPageActivity.class), BadgesFragment.class);
        List<Integer> grids = new ArrayList<Integer>();
        for (Fragment f : badges.getChildFragmentManager().getFragments()) {
            grids.add(((GridView) f.getView().findViewById(R.id.badges_gv)).getAdapter().getCount());
        }
        assertEquals("[2, 1]", grids.toString()); // 主播徽章, 用户徽章
    }

    /** A bought card shows its days left; switching it on asks first, then reads the new state back. */
    @Test
    public void stealthSwitchedOn() throws Exception {
        run = new PersonalRun(true);
        View item = child(run.openTab4(), PersonalCenterFragment.class).getView().findViewById(R.id.layout_my_stealth);
        // stealthDue lies an hour short of 30 days, yet 30 is shown, so the count of days left is
        // not a plain floor.
        assertEquals("有效期：30天", text(item, R.id.tv_stealthduetime));
        final MyToggleButton toggle = (MyToggleButton) item.findViewById(R.id.mytogglebutton);
        // The saved user has stealthState 2, shown as the toggle off.
        assertFalse(toggle.getStatus());

        // Tapping the item asks for confirmation first; confirm presses the dialog's positive
        // button.
        click(item);
        confirm();
        await(() -> NineShowApplication.mUserBase.getStealthState() == 1 && toggle.getStatus());
        assertTrue(run.backend.lastRequest("/user/userstatus").contains("switchs=1"));
    }

    /** Tab 4's 关注 page: the anchors I follow, then recommended ones. */
    @Test
    public void followedAnchors() throws Exception {
        run = new PersonalRun(true);
        PersonalFragment tab = run.openTab4();
        click(tab.getView().findViewById(R.id.rl_attention));
        final ExpandableListView list = (ExpandableListView) child(tab, AttentionFragment.class).getView()
                .findViewById(R.id.expand_listview);
        // Waits only for an adapter, then expects two groups, followed and recommended, each with
        // a first anchor.
        await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("主播小美", ((AnchorInfo) groups.getChild(0, 0)).getNickname());
        assertEquals("主播小兰", ((AnchorInfo) groups.getChild(1, 0)).getNickname());
    }

    /** The history page of tab 4 with its anchors loaded. */
    static ListView history(PersonalRun run) throws Exception {
        PersonalFragment tab = run.openTab4();
        // The history row swaps HistoryFragment into the tab as a child fragment.
        click(tab.getView().findViewById(R.id.rl_history));
        final ListView list = (ListView) child(tab, HistoryFragment.class).getView().findViewById(R.id.subscribe_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header + 2 anchors
        return list;
    }

    /** The history page lists the anchors watched, live or not. */
    @Test
    public void historyListsWatchedAnchors() throws Exception {
        run = new PersonalRun(true);
        ListView list = history(run);
        // Row 1 is the live 主播阿花, whose live state is shown; row 2, the offline 主播小美, hides it.
        View live = list.getAdapter().getView(1, null, list);
        assertEquals("主播阿花", text(live, R.id.tv_nickname));
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_state).getVisibility());
        View offline = list.getAdapter().getView(2, null, list);
        assertEquals("主播小美", text(offline, R.id.tv_nickname));
        assertEquals(View.GONE, offline.findViewById(R.id.tv_state).getVisibility());
    }

    /** Logged out: the header and the history page send the user to log in. */
    @Test
    public void loggedOutPromptsLogin() throws Exception {
        // Logged out: PersonalRun saved no user.
        run = new PersonalRun(false);
        PersonalFragment tab = run.openTab4();
        View root = tab.getView();
        assertEquals("登录/注册", text(root, R.id.textView_personal_userName));
        assertEquals("钱包空空", text(root, R.id.tv_account_nine_wealth));
        click(root.findViewById(R.id.ll_username_layout));
        // Tapping the username area asks for LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(run.main).getNextStartedActivity().getComponent().getClassName());

        click(root.findViewById(R.id.rl_history));
        final View hint = child(tab, HistoryFragment.class).getView().findViewById(R.id.no_data);
        // The history page shows its empty hint once loading ends without a user.
        await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂无浏览信息，请登录", text(hint, R.id.no_data_text));
        // Tapping the hint also asks for LoginActivity.
        click(hint);
        assertEquals(LoginActivity.class.getName(), shadowOf(run.main).getNextStartedActivity().getComponent().getClassName());
    }
}
