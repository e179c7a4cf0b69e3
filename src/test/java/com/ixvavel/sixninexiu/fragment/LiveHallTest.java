/*
 * Robolectric tests that open MainTabActivity through HallRun and check what the live hall shows
 * and opens, using the anchors in standin/livehall.json. Each test builds its own HallRun,
 * sometimes rewriting a backend route between the constructor and start(). It then waits with
 * await for adapters filled from background answers. A click is followed by taking the next
 * started intent, reading its fragment name and extras, and opening the sub page with open.
 * Assertions cover adapter contents, view visibility and the query strings the backend logged;
 * tearDown stops each run.
 */
package com.ixvavel.sixninexiu.fragment;

import static com.ixvavel.sixninexiu.fragment.HallRun.await;
import static com.ixvavel.sixninexiu.fragment.HallRun.fragmentOf;
import static com.ixvavel.sixninexiu.fragment.HallRun.next;
import static com.ixvavel.sixninexiu.fragment.HallRun.open;
import static com.ixvavel.sixninexiu.fragment.HallRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.adapter.AttentionAdapter;
import com.ixvavel.sixninexiu.adapter.LiveGroupAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 0 "直播" and what it opens, against the stand-in's anchors (standin/livehall.json). */
@RunWith(RobolectricTestRunner.class)
public class LiveHallTest {
    /**
     * Set first thing in each test and stopped in tearDown.
     */
    private HallRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Maps a group, a List of AnchorInfo, to its uids. sort is for groups whose members matter but
     * whose order is not asserted: group 2 is compared as [920, 921, 922, 923] only after sorting.
     */
    private static List<String> uids(Object anchors, boolean sort) {
        List<String> uids = new ArrayList<String>();
        for (Object anchor : (List<?>) anchors) {
            uids.add(((AnchorInfo) anchor).getUid());
        }
        if (sort) {
            Collections.sort(uids);
        }
        return uids;
    }

    /**
     * With a header present, position 0 is that header, and HeaderViewListAdapter hands back the
     * header's own view rather than a new one; later reads therefore see updates, which the city
     * test relies on.
     */
    private static View header(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Unwraps header and footer views so that counts and positions cover only the rows: the city
     * list with its one header counts 1 row, not 2.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Turns a group index into its flat position, which counts the header views and expanded
        // children above it, then clicks with a null view and id 0, as the list does on a tap.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    private LiveGroupAdapter hotGroups() throws Exception {
        final ExpandableListView list = run.page(HotNewFragment.class).getView().findViewById(R.id.expand_listview);
        // Until the hall's answer arrives the adapter may be null or of another type, so the test
        // waits for the LiveGroupAdapter.
        await(() -> list.getExpandableListAdapter() instanceof LiveGroupAdapter);
        return (LiveGroupAdapter) list.getExpandableListAdapter();
    }

    @Test
    public void hotListGroupedByTheHallRulesAndAGroupsFullList() throws Exception {
        run = new HallRun(false).start();
        LiveGroupAdapter groups = hotGroups();
        ExpandableListView list = run.page(HotNewFragment.class).getView().findViewById(R.id.expand_listview);
        // Five groups, in the order asserted below; group 3 is the one pkZoneFromItsGroup opens.
        assertEquals(5, groups.getGroupCount());
        // 玉: two, the pinned 666 anchor first and not twice
        assertEquals("[900, 901]", uids(groups.getGroup(0), false).toString());
        // 推荐: the top anchor first, then the five others
        assertEquals("[910, 911, 912, 913, 914, 915]", uids(groups.getGroup(1), false).toString());
        // Only membership is checked for this group, because the list is sorted first.
        assertEquals("[920, 921, 922, 923]", uids(groups.getGroup(2), true).toString());
        assertEquals("[930, 931]", uids(groups.getGroup(3), false).toString());
        // 热门: only those no group above shows
        assertEquals("[940, 941, 942]", uids(groups.getGroup(4), false).toString());
        // no anchor here has a poster: each cover shows the placeholder
        View cover = groups.getChildView(1, 0, false, null, list).findViewById(R.id.item_left).findViewById(R.id.iv_cover);
        // Child 0 of group 1 is a row whose left half holds an anchor's cover; the cover is
        // identified by the resource its drawable was created from.
        assertEquals(R.drawable.anthor_moren, shadowOf(((ImageView) cover).getDrawable()).getCreatedFromResId());
        // the banner heads the list, a dot per ad
        assertEquals(1, list.getHeaderViewsCount());
        final ViewGroup dots = header(list).findViewById(R.id.dot_layout);
        // The dots are added after the banner's ads load, so their count is awaited.
        await(() -> dots.getChildCount() == 2);

        clickGroup(list, 0);
        // Clicking a group header starts a sub page listing the whole group; its bundle carries
        // channelType 0 for group 0.
        Intent all = next(run.main);
        assertEquals("HotNewFragment2", fragmentOf(all));
        assertEquals(0, all.getBundleExtra("bundle").getInt("channelType"));
        Fragment full = open(all);
        ListView fullList = full.getView().findViewById(R.id.lv_hotTable);
        // the group's 2, then all 5 of the hot list (fewer than the 6 that would make 8): 7 in 4 rows
        assertEquals(4, fullList.getAdapter().getCount());
        // The first row starts with the group's pinned anchor, 900.
        assertEquals("900", ((AnchorInfo) fullList.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void hallWithoutRecommendationsStillGroupsItsHotAnchors() throws Exception {
        run = new HallRun(false);
        // no 玉 and no 推荐 anchors, only seven hot ones
        run.backend.route("/v2/main").add("data", JsonParser.parseString("{room666:[],excelRecommend:[],recommend:[],"
                + "hot:[{uid:'980'},{uid:'981'},{uid:'982'},{uid:'983'},{uid:'984'},{uid:'985'},{uid:'986'}]}"));
        // Routes are edited before start(), so the very first /v2/main request gets the new data;
        // JsonObject.add overwrites the existing data member.
        run.start();
        LiveGroupAdapter groups = hotGroups();
        // 玉 takes two of them, 热门 shows the other five; five are too few to fill 推荐, which stays out
        assertEquals(2, groups.getGroupCount());
        // Group 0 has channel type 0 and the 热门 group type 4, the same types these groups have in
        // the full five-group hall.
        assertEquals(0, groups.getChannelType(0));
        assertEquals(4, groups.getChannelType(1));
        assertEquals(2, ((List<?>) groups.getGroup(0)).size());
        List<String> all = uids(groups.getGroup(0), false);
        all.addAll(uids(groups.getGroup(1), false));
        // Sorted because the test does not assert which two land in 玉; equality with seven
        // distinct uids shows the two groups together hold each anchor exactly once.
        Collections.sort(all);
        assertEquals("[980, 981, 982, 983, 984, 985, 986]", all.toString());
    }

    @Test
    public void pkZoneFromItsGroup() throws Exception {
        run = new HallRun(false).start();
        hotGroups();
        // Group 3 is the PK group; its intent opens PkPrefectureFragment with pkIndex 0.
        clickGroup((ExpandableListView) run.page(HotNewFragment.class).getView().findViewById(R.id.expand_listview), 3);
        Intent intent = next(run.main);
        assertEquals("PkPrefectureFragment", fragmentOf(intent));
        assertEquals(0, intent.getIntExtra("pkIndex", -1));
        final ViewPager pager = open(intent).getView().findViewById(R.id.pk_viewPager);
        // Waits for both the adapter and a created page, since the lists are read from the pager's
        // child views.
        await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        // The first PK page lists one row.
        assertEquals(1, ((ListView) pager.getChildAt(0).findViewById(R.id.lv_pkdata)).getAdapter().getCount());
    }

    @Test
    public void aTapOpensTheRoomHostWithTheAnchorsExtras() throws Exception {
        run = new HallRun(false).start();
        LiveGroupAdapter groups = hotGroups();
        ExpandableListView list = run.page(HotNewFragment.class).getView().findViewById(R.id.expand_listview);
        // Each row of group 4 shows two anchors, item_left and item_right; getChildView builds
        // this one fresh, with no recycled view.
        View row = groups.getChildView(4, 0, false, null, list);
        // tap idles 600 ms first, so this tap and the next both pass the click guard.
        tap(row.findViewById(R.id.item_left));
        Intent room = next(run.main);
        assertEquals(MBLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("MbLiveRoomFragment2", fragmentOf(room));
        Bundle extras = room.getBundleExtra("bundle");
        assertEquals("940", ((AnchorInfo) extras.getSerializable("mb_anchor")).getUid());
        // The bundle carries the anchor, its room id and its room type for MbLiveRoomFragment2
        // inside MBLiveRoomActivity.
        assertEquals("9940", extras.getString("roomId"));
        assertEquals(6, extras.getInt("roomType"));
        // offline: the anchor's home page
        tap(row.findViewById(R.id.item_right));
        Intent home = next(run.main);
        assertEquals("PersonalHomePageFragment", fragmentOf(home));
        assertEquals("941", home.getStringExtra("uid"));
        // a multi-mic room
        tap(groups.getChildView(4, 1, false, null, list).findViewById(R.id.item_left));
        Intent deluxe = next(run.main);
        assertEquals(LiveRoomActivity.class.getName(), deluxe.getComponent().getClassName());
        assertEquals("DeluxeRoomLiveFragment", fragmentOf(deluxe));
        assertEquals("9942", deluxe.getBundleExtra("bundle").getString("roomId"));
        assertEquals("1", deluxe.getBundleExtra("bundle").getString("isPlay"));

        // tab 2, the phone-live list: every room there opens as a phone room
        run.tab(2);
        final ListView live = run.page(AnchorListFragment.class).getView().findViewById(R.id.listview);
        // Waits for both rooms on tab 2; the first, 995, opens in MBLiveRoomActivity with roomType
        // 6 in its AnchorInfo.
        await(() -> live.getAdapter() != null && live.getAdapter().getCount() == 2);
        live.performItemClick(null, 0, 0);
        Intent phone = next(run.main);
        assertEquals(MBLiveRoomActivity.class.getName(), phone.getComponent().getClassName());
        AnchorInfo anchor = (AnchorInfo) phone.getBundleExtra("bundle").getSerializable("mb_anchor");
        assertEquals("995", anchor.getUid());
        assertEquals(6, anchor.getRoomType());
    }

    /**
     * Counts logged requests to /channel/main/channelTag while holding the backend's monitor;
     * comparing a count taken before and after shows whether a reload reached the server.
     */
    private int loads() {
        synchronized (run.backend) {
            int n = 0;
            for (String request : run.backend.requests) {
                n += request.contains("/channel/main/channelTag") ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Finds the TypePageFragment among the page's children whose channelType argument equals tag.
     * Here the tag is a String, unlike the int channelType in bundles. If several match, the last
     * one wins; the test then waits until its view and its list's adapter exist.
     */
    private TypePageFragment typePage(final Fragment more, final String tag) throws Exception {
        final TypePageFragment[] page = new TypePageFragment[1];
        await(() -> {
            for (Fragment f : more.getChildFragmentManager().getFragments()) {
                if (f instanceof TypePageFragment && tag.equals(f.getArguments().getString("channelType"))) {
                    page[0] = (TypePageFragment) f;
                }
            }
            return page[0] != null && page[0].getView() != null
                    && ((ListView) page[0].getView().findViewById(R.id.listview)).getAdapter() != null;
        });
        return page[0];
    }

    @Test
    public void aChannelPage() throws Exception {
        run = new HallRun(false).start();
        ChannelHomeFragment home = run.page(ChannelHomeFragment.class);
        final ExpandableListView channels = home.getView().findViewById(R.id.expand_listview);
        // Waits for the channel adapter to be set.
        await(() -> channels.getExpandableListAdapter() != null);
        // each channel is its own group, under its name, opening its own tab (PK: type 3, the PK tab)
        ExpandableListAdapter groups = channels.getExpandableListAdapter();
        assertEquals(3, groups.getGroupCount());
        // Group 2 is titled PK, and clicking it sends channelType 3.
        assertEquals("PK", ((TextView) groups.getGroupView(2, true, null, channels).findViewById(R.id.tv_group_title)).getText());
        clickGroup(channels, 2);
        assertEquals(3, next(run.main).getBundleExtra("bundle").getInt("channelType"));
        // The header's ll_haoshengyin entry opens MoreTypeFragment with pager item 3 selected.
        tap(header(channels).findViewById(R.id.ll_haoshengyin));
        Intent intent = next(run.main);
        assertEquals("MoreTypeFragment", fragmentOf(intent));
        Fragment more = open(intent);
        assertEquals(3, ((ViewPager) more.getView().findViewById(R.id.moretab_viewPager)).getCurrentItem());
        // The tab tagged "2" holds one anchor, 961.
        ListView dance = typePage(more, "2").getView().findViewById(R.id.listview);
        assertEquals(1, dance.getAdapter().getCount());
        assertEquals("961", ((AnchorInfo) dance.getAdapter().getItem(0)).getUid());

        // pulling the page down reloads it through its handler; a tab of the strip switches the pager
        final int loads = loads();
        ((PtrFrameLayout) typePage(more, "2").getView().findViewById(R.id.ptrpFrameLayout)).autoRefresh();
        await(() -> loads() > loads);
        // The indicator's first child holds the tab views; clicking tab 0 moves the pager at once,
        // without idling.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) more.getView().findViewById(R.id.moretab_indicator)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        assertEquals(0, ((ViewPager) more.getView().findViewById(R.id.moretab_viewPager)).getCurrentItem());

        // channel type 6 is the last tab, 乐器
        Bundle bundle = new Bundle();
        bundle.putInt("channelType", 6);
        // A copy of the same intent with channelType 6 selects pager item 7, whose list is the tab
        // tagged "15" with first anchor 963.
        Fragment last = open(new Intent(intent).putExtra("bundle", bundle));
        assertEquals(7, ((ViewPager) last.getView().findViewById(R.id.moretab_viewPager)).getCurrentItem());
        ListView instruments = typePage(last, "15").getView().findViewById(R.id.listview);
        assertEquals("963", ((AnchorInfo) instruments.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void aCityPageOnFirstVisitAndAfterChoosingACity() throws Exception {
        run = new HallRun(false).start();
        CityFragment city = run.page(CityFragment.class);
        final ListView anchors = city.getView().findViewById(R.id.listview);
        // no province known yet: the city shown, 北京, is the one asked for
        await(() -> anchors.getAdapter() != null && rows(anchors).getCount() == 1);
        // The request's id parameter is 11 here and must be 44 once 广东 is chosen.
        assertTrue(run.backend.lastRequest("/channel/main/city").contains("id=11"));
        assertEquals("970", ((AnchorInfo) rows(anchors).getItem(0)).getUid());
        View header = header(anchors);
        assertEquals("北京", ((TextView) header.findViewById(R.id.group_enter)).getText().toString());
        tap(header.findViewById(R.id.group_layout));
        Fragment chooser = open(next(run.main));
        // The main activity is paused while the chooser is in front and resumed after it finishes,
        // the lifecycle the system would run.
        run.controller.pause();
        ListView cities = chooser.getView().findViewById(R.id.quick_listview_noSwipe);
        int guangdong = 0;
        // Linear search for 广东 among the chooser's QuickData rows.
        while (!"广东".equals(((com.ixvavel.sixninexiu.bean.QuickData) cities.getAdapter().getItem(guangdong)).getName())) {
            guangdong++;
        }
        tap(cities.getAdapter().getView(guangdong, null, cities).findViewById(R.id.tv_city_name));
        // Choosing a city finishes the chooser.
        assertTrue(chooser.getActivity().isFinishing());
        run.controller.resume();
        // 北京's list also has one row: wait for 广东's own anchor
        await(() -> "971".equals(((AnchorInfo) rows(anchors).getItem(0)).getUid()));
        assertTrue(run.backend.lastRequest("/channel/main/city").contains("id=44"));
        // header still refers to the live header view, so its text shows the new city.
        assertEquals(1, rows(anchors).getCount());
        assertEquals("广东", ((TextView) header.findViewById(R.id.group_enter)).getText().toString());
    }

    @Test
    public void aSearchWithResultsAndWithNone() throws Exception {
        run = new HallRun(false).start();
        tap(run.page(LiveHallFragment.class).getView().findViewById(R.id.search_rl));
        final View search = open(next(run.main)).getView();
        // The item_two view becoming visible marks the search page as loaded before any text is
        // typed.
        await(() -> search.findViewById(R.id.item_two).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.search_input)).setText("歌手");
        tap(search.findViewById(R.id.search_icon_iv));
        final ListView results = search.findViewById(R.id.search_list);
        await(() -> results.getVisibility() == View.VISIBLE);
        // rows() leaves out the footer, giving the two result rows.
        assertEquals(2, rows(results).getCount());
        // 3 match, a page holds 2: the "more" footer shows so the list can page
        assertEquals(View.VISIBLE, results.getAdapter().getView(2, null, results).getVisibility());

        ((EditText) search.findViewById(R.id.search_input)).setText("无此主播");
        tap(search.findViewById(R.id.search_icon_iv));
        // A search with no match hides the list, shows a toast and keeps the recommendations.
        await(() -> results.getVisibility() == View.GONE);
        assertEquals("您搜索的主播不存在~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.recommend).getVisibility());
        assertTrue(run.backend.lastRequest("/channel/search").contains("key=无此主播"));
    }

    @Test
    public void aSearchTheServerRefuses() throws Exception {
        run = new HallRun(false);
        // the server refuses this key: an error envelope without data
        run.backend.route("/channel/search").add("by", JsonParser.parseString(
                "{param:'key',routes:{'违禁词':{code:4255,message:'该关键词不可搜索'}}}"));
        // The by rule answers the search route according to its key parameter: only 违禁词 gets the
        // code 4255 envelope. Like the other route edits, it is set before start().
        run.start();
        tap(run.page(LiveHallFragment.class).getView().findViewById(R.id.search_rl));
        final View search = open(next(run.main)).getView();
        await(() -> search.findViewById(R.id.item_two).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.search_input)).setText("违禁词");
        tap(search.findViewById(R.id.search_icon_iv));
        // no results: the page keeps its recommendations, with the no-result hint
        await(() -> search.findViewById(R.id.search_hint).getVisibility() == View.VISIBLE);
        assertTrue(run.backend.lastRequest("/channel/search").contains("key=违禁词"));
        assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.recommend).getVisibility());
        // The refusal leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFollowedListAndAllFollows() throws Exception {
        // Logged in, so the follow request carries the token tok-hall that HallRun stored.
        run = new HallRun(true).start();
        final ExpandableListView list = run.page(AttentionFragment2.class).getView().findViewById(R.id.expand_listview);
        await(() -> list.getExpandableListAdapter() instanceof AttentionAdapter);
        AttentionAdapter groups = (AttentionAdapter) list.getExpandableListAdapter();
        assertTrue(run.backend.lastRequest("/channel/main/openFollow").contains("token=tok-hall"));
        assertEquals(2, groups.getGroupCount());
        // Two groups; the first shows two followed anchors, while the full page opened from it
        // shows three.
        assertEquals(2, groups.getChildrenCount(0));
        clickGroup(list, 0);
        Intent intent = next(run.main);
        assertEquals("AttentionFragment", fragmentOf(intent));
        final ExpandableListView all = open(intent).getView().findViewById(R.id.expand_listview);
        await(() -> all.getExpandableListAdapter() != null);
        assertEquals(3, all.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void loggedOutTheFollowPageAsksToLogInThenReloadsLoggedIn() throws Exception {
        run = new HallRun(false);
        // Emptying data.follow before start() leaves the logged-out page nothing to list.
        run.backend.route("/channel/main/openFollow").getAsJsonObject("data").add("follow", new JsonArray());
        run.start();
        final ExpandableListView list = run.page(AttentionFragment2.class).getView().findViewById(R.id.expand_listview);
        // The login prompt lives in the list's single header.
        await(() -> list.getHeaderViewsCount() == 1);
        View head = header(list);
        assertEquals(View.VISIBLE, head.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.GONE, head.findViewById(R.id.rl_nodata_attention).getVisibility());
        tap(head.findViewById(R.id.rl_login));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts LoginActivity; idling lets that start reach the
        // queue before next() reads it.
        HallRun.idle();
        Intent toLogin = next(run.main);
        assertTrue(toLogin.getComponent().getClassName().endsWith(".LoginActivity"));

        // logged in there: back on the page, it reloads with the user's token and drops the prompt
        run.controller.pause();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("kanke");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // The login answer comes from the backend, so the test waits until the activity finishes.
        await(login::isFinishing);
        run.controller.resume();
        // Only the presence of a token is checked, not its value, and the prompt must also be gone
        // from the header.
        await(() -> run.backend.lastRequest("/channel/main/openFollow").contains("token=")
                && header(list).findViewById(R.id.rl_login).getVisibility() == View.GONE);
    }
}
