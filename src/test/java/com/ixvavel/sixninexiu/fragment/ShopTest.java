/*
 * Checks the shop that is reached from the personal tab. PersonalTabRun provides the main page and
 * its backend; setUp opens the shop as a SubPageActivity and waits until both the pretty-number
 * list and the car list have adapters. Each test then clicks through one tab and compares the
 * screen, the cached user in NineShowApplication.mUserBase and the backend's stored user records.
 * Purchases are checked on both sides: the app's cached balance and the backend's money field must
 * agree. Dialogs are found through a view they contain, since the shop code creates them itself.
 * tearDown stops the run.
 */
package com.ixvavel.sixninexiu.fragment;

import static com.ixvavel.sixninexiu.fragment.PersonalTabRun.await;
import static com.ixvavel.sixninexiu.fragment.PersonalTabRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 我的 → 个人中心 → 商城: the five tabs with the stand-in's goods, and buying with coins. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Holds the backend and the main page for a single test, and is stopped in tearDown.
     */
    private PersonalTabRun run;
    private SubPageActivity shop;

    @Before
    public void openShop() throws Exception {
        run = new PersonalTabRun();
        shop = run.open(run.main, R.id.layout_shop_center, SubPageActivity.class);
        // Tests read both adapters directly, so setUp does not return until both lists have one.
        await(() -> ((ListView) shop.findViewById(R.id.shop_superaccount_listView)).getAdapter() != null
                && ((ExpandableListView) shop.findViewById(R.id.shop_car_listView)).getExpandableListAdapter() != null);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private long standInMoney(String uid) {
        // The money field of the backend's user record with this uid, read as a long.
        return run.backend.findById(uid).get("money").getAsLong();
    }

    /** The last dialog on screen showing this view (AlertDialog buttons are android.R.id.button1/2). */
    private static Dialog dialogWith(int viewId) {
        // Searches from newest to oldest and returns the first dialog that is showing and has the
        // view present and visible. It returns null when no dialog qualifies, which is how callers
        // use it as a wait condition.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).findViewById(viewId);
            if (shown.get(i).isShowing() && view != null && view.getVisibility() == View.VISIBLE) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** 立即开通 for the chosen month, then 确定 in the buy dialog; waits until the buyer has this balance. */
    private void buyVip(int monthView, long moneyAfter) throws Exception {
        // Picks the month, opens the buy dialog and confirms it. The final wait for the cached
        // balance to reach moneyAfter is the only check that the purchase went through.
        shop.findViewById(monthView).performClick();
        shop.findViewById(R.id.shop_vip_now_open).performClick();
        await(() -> dialogWith(R.id.confirm) != null);
        dialogWith(R.id.confirm).findViewById(R.id.confirm).performClick();
        await(() -> NineShowApplication.mUserBase.getMoney() == moneyAfter);
    }

    @Test
    public void eachTabShowsTheStandInsGoods() throws Exception {
        // The pager has five pages, and page 1 is titled as the guard tab.
        ViewPager pager = (ViewPager) shop.findViewById(R.id.shop_viewPager);
        assertEquals("守护", pager.getAdapter().getPageTitle(1));
        assertEquals(5, pager.getAdapter().getCount());
        // VIP: the price list of the chosen level
        shop.findViewById(R.id.rb_shop_vip_diamond).performClick();
        // After the diamond level is chosen, the one-month price label shows that level's price.
        assertEquals("500000九币", ((TextView) shop.findViewById(R.id.shop_vip_one_montn_money)).getText().toString());
        // 守护: the followed anchor from the stand-in, then a guard bought with the stand-in's gid
        await(() -> dialogWith(android.R.id.progress) == null); // the guard list's gids: its loading dialog closes on the answer
        // Opens the anchor chooser and picks row 0. The name label then shows that anchor.
        shop.findViewById(R.id.choosePeopleLayout).performClick();
        await(() -> dialogWith(R.id.shop_pop_listview) != null);
        ListView anchors = (ListView) dialogWith(R.id.shop_pop_listview).findViewById(R.id.shop_pop_listview);
        anchors.performItemClick(anchors.getAdapter().getView(0, null, anchors), 0, 0);
        assertEquals("主播小美", ((TextView) shop.findViewById(R.id.choosePeopleName)).getText().toString());
        // buy_noble followed by the AlertDialog's positive button buys the guard. Both the backend
        // record and the cached balance must drop to 301000, and the request carries gid 11 and
        // the chosen anchor's uid 3003.
        shop.findViewById(R.id.buy_noble).performClick();
        dialogWith(android.R.id.button1).findViewById(android.R.id.button1).performClick();
        await(() -> standInMoney("1001") == 301000 && NineShowApplication.mUserBase.getMoney() == 301000);
        assertEquals("11", run.param("/shop/buyGuard", "gid"));
        assertEquals("3003", run.param("/shop/buyGuard", "anchor_uid"));
        // 道具: the stealth card
        assertEquals(View.VISIBLE, shop.findViewById(R.id.invisibility_card_buy).getVisibility());
        // 靓号: the numbers grouped by length
        Adapter numbers = ((ListView) shop.findViewById(R.id.shop_superaccount_listView)).getAdapter();
        // Three rows, one per length group. Row 0 is the three-digit group, showing 888.
        assertEquals(3, numbers.getCount());
        View three = numbers.getView(0, null, null);
        assertEquals("3位靓号", ((TextView) three.findViewById(R.id.tv_account_title)).getText().toString());
        assertEquals("888", ((TextView) three.findViewById(R.id.tv_account_id)).getText().toString());
    }

    @Test
    public void carListShowsEachCarsDetails() throws Exception {
        ExpandableListView cars = (ExpandableListView) shop.findViewById(R.id.shop_car_listView);
        ExpandableListAdapter adapter = cars.getExpandableListAdapter();
        // groups ordered by the type of their first car
        assertEquals("普通座驾", ((TextView) adapter.getGroupView(0, true, null, cars).findViewById(R.id.tv_group_title)).getText().toString());
        // The first group holds two cars, and child 0 shows its name and monthly price. Group 1
        // starts out expanded.
        assertEquals(2, adapter.getChildrenCount(0));
        View bmw = adapter.getChildView(0, 0, false, null, cars);
        assertEquals("宝马", ((TextView) bmw.findViewById(R.id.tv_car_name)).getText().toString());
        assertEquals("20000九币/月", ((TextView) bmw.findViewById(R.id.tv_car_price)).getText().toString());
        assertTrue(cars.isGroupExpanded(1));
    }

    /** A car category without cars does not break the list: it shows last, after the others. */
    @Test
    public void carListWithAnEmptyCategory() throws Exception {
        // Adds an empty category to the stored car-list answer, then opens the shop again so the
        // new data is loaded. The empty group must come last and have no children.
        run.backend.route("/shop/getCarList").getAsJsonObject("data").add("新座驾", new JsonArray());
        SubPageActivity again = run.open(run.main, R.id.layout_shop_center, SubPageActivity.class);
        ExpandableListView cars = (ExpandableListView) again.findViewById(R.id.shop_car_listView);
        await(() -> cars.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = cars.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("普通座驾", ((TextView) adapter.getGroupView(0, true, null, cars).findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals("豪华座驾", ((TextView) adapter.getGroupView(1, true, null, cars).findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals("新座驾", ((TextView) adapter.getGroupView(2, true, null, cars).findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals(0, adapter.getChildrenCount(2));
    }

    @Test
    public void vipForOneAndThreeMonthsAndForAFriend() throws Exception {
        // Worked balances, starting from 600000 (the balance the refused purchase leaves
        // untouched): one month of the default level costs 50000, down to 550000; three months
        // cost 135000, down to 415000; and the friend's white-gold month costs 200000, down to
        // 215000. Each wait checks the cached balance, and standInMoney checks the backend.
        buyVip(R.id.shop_vip_month_one_ll, 550000);
        assertEquals("1", run.param("/shop/buyvip", "month"));
        assertEquals(1, NineShowApplication.mUserBase.getViplevel());

        buyVip(R.id.shop_vip_month_three_ll, 415000);
        assertEquals("3", run.param("/shop/buyvip", "month"));
        assertEquals(415000, standInMoney("1001"));

        // white gold for a friend, by the friend's number: the friend gets it, not the buyer
        shop.findViewById(R.id.rb_shop_vip_white_gold).performClick();
        ((EditText) shop.findViewById(R.id.shop_vip_friendid)).setText("52013");
        // The number typed in the friend field is sent as profit_uid. The friend's record gets vip
        // 2, while the buyer's own level stays 1.
        buyVip(R.id.shop_vip_month_one_ll, 215000);
        assertEquals("52013", run.param("/shop/buyvip", "profit_uid"));
        assertEquals("2", run.backend.findById("52013").get("vip").getAsString());
        assertEquals(1, NineShowApplication.mUserBase.getViplevel());
    }

    @Test
    public void purchaseRefusedForTooFewCoinsOffersRecharge() throws Exception {
        // Twelve months of the top level costs more than the balance. The server refuses, an
        // AlertDialog offers a recharge, the balance and vip level stay as they were, and the
        // dialog's positive button starts ZhifuActivity.
        shop.findViewById(R.id.rb_shop_vip_supremacy).performClick();
        shop.findViewById(R.id.shop_vip_month_twelve_ll).performClick();
        shop.findViewById(R.id.shop_vip_now_open).performClick();
        dialogWith(R.id.confirm).findViewById(R.id.confirm).performClick();
        await(() -> dialogWith(android.R.id.button1) != null);
        assertEquals("12", run.param("/shop/buyvip", "month"));
        Dialog recharge = dialogWith(android.R.id.button1);
        assertEquals("您的九币余额不足，是否立即充值？", shadowOf((android.app.AlertDialog) recharge).getMessage().toString());
        assertEquals(600000, standInMoney("1001"));
        assertEquals(0, NineShowApplication.mUserBase.getViplevel());
        recharge.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(ZhifuActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prettyNumberSearch() throws Exception {
        ListView numbers = (ListView) shop.findViewById(R.id.shop_superaccount_listView);
        ((EditText) shop.findViewById(R.id.shop_super_chooseAccount)).setText("888");
        shop.findViewById(R.id.shop_super_search).performClick();
        // Searching for 888 returns two rows, the second being the five-digit group with 66888,
        // and the search-result panel shows.
        await(() -> numbers.getAdapter().getCount() == 2);
        assertEquals("888", run.param("/shop/search", "accountid"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_super_search_ll).getVisibility());
        View five = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("5位靓号", ((TextView) five.findViewById(R.id.tv_account_title)).getText().toString());
        assertEquals("66888", ((TextView) five.findViewById(R.id.tv_account_id)).getText().toString());
        // too short a key is refused without asking the server
        ((EditText) shop.findViewById(R.id.shop_super_chooseAccount)).setText("66");
        // Counts all requests before and after searching a two-digit key. Equal counts mean no
        // request went out.
        int asked = run.backend.requests.size();
        shop.findViewById(R.id.shop_super_search).performClick();
        idle();
        assertEquals(asked, run.backend.requests.size());
    }

    @Test
    public void stealthCardLastsThirtyDaysFromNow() throws Exception {
        // Buying the stealth card sets stealth state 1, leaves a balance of 500000 and puts
        // stealth first in the user's item list.
        shop.findViewById(R.id.invisibility_card_buy).performClick();
        dialogWith(android.R.id.button1).findViewById(android.R.id.button1).performClick();
        await(() -> NineShowApplication.mUserBase.getStealthState() == 1);
        assertEquals(500000, standInMoney("1001"));
        // remainingDays is called on a fresh, unattached PersonalCenterFragment only for its day
        // count.
        int days = new PersonalCenterFragment().remainingDays(NineShowApplication.mUserBase.getStealthDueTime());
        assertTrue(days == 30 || days == 31); // the personal centre's count includes the current day
        assertEquals("stealth", run.backend.findById("1001").getAsJsonArray("items").get(0).getAsJsonObject().get("item").getAsString());
    }
}
