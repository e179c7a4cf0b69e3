/*
 * Robolectric tests that drive the family pages through their views and check both what the pages
 * show and the requests BackendStandIn recorded. Each test first calls enterAs, which loads a JSON
 * fixture into a new BackendStandIn, saves a user session and starts FamilyActivity as the hall.
 * From the hall, clicks make a page ask for a SubPageActivity, and the helpers build that page by
 * hand from the recorded intent. HTTP answers arrive on a background thread, so helpers idle the
 * main looper and poll with await. The backend, hallController and hall fields are set by enterAs
 * and used by every helper and test; stop settles pending answers and then stops the backend.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.FamilyHonor;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendStandIn;

/**
 * Family pages, from the family hall as Discovery's 家族 entry opens it (FamilyActivity with no extras;
 * MainTabActivity's Discovery tab is not in the build yet), against the stand-in's families in
 * standin/family.json: 族长阿福 (tok-leader) heads 星光家族 (fid 101), 路人甲 (tok-guest) has no family.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * Gson parses this into UserBase with lenient reading, which accepts the unquoted keys and
     * single quotes. Tests look for its token, tok-leader, in the recorded request lines.
     */
    private static final String LEADER = "{uid:2001,nickname:'族长阿福',token:'tok-leader'}";
    /**
     * The uid 2010 comes back in the upload path fbackground/2010 when this user creates a family.
     */
    private static final String GUEST = "{uid:2010,nickname:'路人甲',token:'tok-guest'}";

    /**
     * Set only by enterAs, so stop relies on every test calling enterAs first; otherwise this is
     * null when stop runs.
     */
    private BackendStandIn backend;
    /**
     * Kept so that tests can pause and resume the hall, which makes it read its data again.
     */
    private ActivityController<FamilyActivity> hallController;
    private FamilyActivity hall;

    /**
     * Order matters. The click clock is reset, the backend is started, then the user is saved, and
     * only then is the hall built. The hall's first request must already carry the saved token, as
     * hallShowsMyFamilyAndTheFamilies checks.
     */
    private void enterAs(String user) throws Exception {
        // the pages ignore a click within 500 ms of the last one; the clock starts again in each test
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        backend = new BackendStandIn(new Scanner(getClass().getResourceAsStream("/standin/family.json"), "UTF-8")
                .useDelimiter("\\A").next()).start();
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(user, UserBase.class));
        // setup() takes the activity through create, start and resume, and resume is where the
        // first list request goes out.
        hallController = Robolectric.buildActivity(FamilyActivity.class).setup();
        hall = hallController.get();
        // A non-null adapter means the first family list answer has arrived and been bound.
        await(() -> hallList().getAdapter() != null);
    }

    @After
    public void stop() {
        // Pending answers are settled while the backend still runs; only after that is it stopped.
        PendingAnswers.settle();
        backend.stop();
    }

    private ListView hallList() {
        return (ListView) hall.findViewById(R.id.listview);
    }

    /** The session token goes out only over https. */
    private void assertOverHttps(String... paths) {
        for (String path : paths) {
            // The recorded request line is the failure message. A path that was never requested
            // gives null, as the null checks elsewhere rely on, and then fails with a
            // NullPointerException instead of an assertion message.
            assertTrue(backend.lastRequest(path), backend.lastRequest(path).contains(" https://"));
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from a background thread). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of idle plus a 10 ms sleep, so it gives up after roughly three
        // seconds of wall time. The condition is checked after each idle, so one that already
        // holds returns without sleeping.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A click a second after the last one (the pages ignore clicks closer than 500 ms). */
    private static void click(View view) {
        // Advancing the main looper's clock by a second also runs anything posted for that second
        // before the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Clicks, then starts the page the click asked for, as the system would. */
    private static ActivityController<SubPageActivity> openPage(Activity from, View view) throws Exception {
        click(view);
        // peek does not consume the intent, so the page may start it after an answer arrives.
        // getNextStartedActivity below then consumes it, so the next call sees only later starts.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The intent's target is not checked: every page opened this way is built as a
        // SubPageActivity.
        ActivityController<SubPageActivity> page = Robolectric.buildActivity(SubPageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return page;
    }

    private static SubPageActivity open(Activity from, View view) throws Exception {
        return openPage(from, view).get();
    }

    /** A family of the hall: its row's left or right half. */
    private SubPageActivity openFamily(int row, int half) throws Exception {
        // getView with a null convertView inflates a fresh row whose halves carry the adapter's
        // click listeners. half is R.id.item_left or R.id.item_right.
        return open(hall, hallList().getAdapter().getView(row, null, hallList()).findViewById(half));
    }

    private SubPageActivity openMyFamily() throws Exception {
        SubPageActivity detail = open(hall, hall.findViewById(R.id.family_my_ll));
        // The manage label appears only once the detail answer shows that this user leads the
        // family, so waiting for it waits for that answer.
        await(() -> detail.getString(R.string.family_detail_manage).equals(text(detail, R.id.right_tv)));
        return detail;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        // Searching from the decor view finds ids anywhere in the window, including the title
        // bar's title and right_tv.
        return text(page.getWindow().getDecorView(), id);
    }

    private static void confirmAlert() {
        // Clicks the positive button of the newest alert, then idles so that work posted by the
        // click runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void awaitToast(String text) throws Exception {
        // Only the newest toast is compared. If the newest toast already had this text, the wait
        // would pass at once, so each action awaited here must be followed by a toast whose text
        // differs from the one before it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListAdapter awaitList(Activity page, int id) throws Exception {
        ListView list = (ListView) page.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /** Chooses a row in the dialog's list. */
    private static void chooseInDialog(Dialog dialog, int listId, int position) {
        ListView list = (ListView) dialog.findViewById(listId);
        // The row view is freshly inflated, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The list of a page of a pager whose pages are ListViews (all pages kept, in their order on screen). */
    private static ListAdapter pagerList(ViewPager pager, int page) {
        // Setting the offscreen limit to the page count makes the pager create and keep every page
        // as a child.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        idle();
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) {
                pages.add(pager.getChildAt(i));
            }
        }
        // Child order in the pager is not screen order, so pages are sorted by their left edge.
        // For example, pages at left 0, 480, 960 and 1440 give indexes 0 to 3.
        pages.sort(Comparator.comparingInt(View::getLeft));
        // null while that page has not been created yet, which lets await poll on it.
        return page < pages.size() ? ((ListView) pages.get(page)).getAdapter() : null;
    }

    @Test
    public void hallShowsMyFamilyAndTheFamilies() throws Exception {
        enterAs(LEADER);
        // The hall's list request carries the session token as a parameter.
        assertTrue(backend.lastRequest("/family/family/getFamilyList").contains("token=tok-leader"));
        assertOverHttps("/family/family/getFamilyList");
        assertEquals(View.VISIBLE, hall.findViewById(R.id.family_my_ll).getVisibility());
        // five families, two a row
        assertEquals(3, hallList().getAdapter().getCount());
        View row = hallList().getAdapter().getView(0, null, hallList());
        assertEquals("星光家族", text(row.findViewById(R.id.item_left), R.id.family_age));
        assertEquals("月影家族", text(row.findViewById(R.id.item_right), R.id.family_age));
        // The third row holds only the fifth family, so its right half is INVISIBLE, keeping its
        // space rather than being GONE.
        assertEquals(View.INVISIBLE, hallList().getAdapter().getView(2, null, hallList()).findViewById(R.id.item_right).getVisibility());
        // a member of a family may not create another one
        click(hall.findViewById(R.id.right_tv));
        assertEquals("您已经有家族了,请先退出家族!", ShadowToast.getTextOfLatestToast());
        // Nothing was started: the refusal happens on the page, before any navigation.
        assertNull(shadowOf(hall).getNextStartedActivity());
    }

    @Test
    public void searchWithAndWithoutResults() throws Exception {
        enterAs(LEADER);
        // The search page opens from the hall's search field and is told whether the user has a
        // family.
        SubPageActivity search = open(hall, hall.findViewById(R.id.family_search_fl));
        EditText input = (EditText) search.findViewById(R.id.family_search_input);
        input.setText("星光");
        click(search.findViewById(R.id.family_search_btn));
        ListAdapter results = awaitList(search, R.id.listview);
        // Exactly one family matches the text.
        assertEquals(1, results.getCount());
        View row = results.getView(0, null, null);
        assertEquals("星光家族", text(row.findViewById(R.id.item_left), R.id.family_age));
        // the hall told the search that the user has a family; its results open as such
        row.findViewById(R.id.item_left).performClick();
        // The detail intent takes myFamily=true from the hall, because the leader already belongs
        // to a family.
        assertTrue(shadowOf(search).getNextStartedActivity().getBundleExtra("bundle").getBoolean("myFamily"));

        input.setText("没有这个家族");
        click(search.findViewById(R.id.family_search_btn));
        // A search with no match gives only a toast, but it still counts as the last search taken.
        awaitToast("未找到相关家族!");
        assertTrue(backend.lastRequest("/familySearch").contains("search_txt=没有这个家族"));
        assertOverHttps("/familySearch");
        input.setText("星");
        click(search.findViewById(R.id.family_search_btn));
        // A one-character text is refused on the page before any request.
        assertEquals("输入不能少于2个字", ShadowToast.getTextOfLatestToast());
        // more results (the list's footer, as at its end) are of the last search taken, not of the refused text
        int searches = backend.requests.size();
        // The footer is the last child of this frame layout; clicking it asks for the next page of
        // results.
        ViewGroup list = (ViewGroup) search.findViewById(R.id.ptrpFrameLayout);
        click(list.getChildAt(list.getChildCount() - 1));
        // Waits for any new request at all, so the check below sees the load-more request.
        await(() -> backend.requests.size() > searches);
        assertTrue(backend.lastRequest("/familySearch"), backend.lastRequest("/familySearch").contains("search_txt=没有这个家族"));
    }

    @Test
    public void detailsOfAFamilyWithItsNoticeAndAnchors() throws Exception {
        enterAs(GUEST);
        // The guest opens the first family of the hall, fid 101.
        SubPageActivity detail = openFamily(0, R.id.item_left);
        await(() -> "星光家族".equals(text(detail, R.id.title)));
        assertEquals("星光", text(detail, R.id.family_badge_tv));
        assertEquals("3", text(detail, R.id.family_anchor_num_first));
        assertEquals("族长阿福", text(detail, R.id.family_leader_name));
        assertEquals("每晚八点家族团战", text(detail, R.id.family_detail_notice_content));
        assertEquals("星光家族欢迎你", text(detail, R.id.family_introduce_first));
        // A user with no family gets the apply-to-join action on the right.
        assertEquals(detail.getString(R.string.family_apply_join), text(detail, R.id.right_tv));
        // three members: the fourth and fifth avatars are hidden
        assertEquals(View.VISIBLE, detail.findViewById(R.id.family_member_head3).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.family_member_head4).getVisibility());

        // The poster area opens the notice page, which shows the full notice text.
        SubPageActivity notice = open(detail, detail.findViewById(R.id.family_poster));
        assertEquals("每晚八点家族团战", text(notice, R.id.family_notice));

        SubPageActivity anchors = open(detail, detail.findViewById(R.id.family_anchor_rl));
        assertEquals(2, awaitList(anchors, R.id.listview).getCount()); // three anchors, two a row
        // The anchors page asks by the family's fid.
        assertTrue(backend.lastRequest("/family/family/getFamilyAnchors").contains("fid=101"));
    }

    /** A family gone since the hall was read: the server refuses its details (5502, no data) and the page stays. */
    @Test
    public void detailsOfAFamilyThatIsGone() throws Exception {
        enterAs(GUEST);
        // Clicking by hand, without openPage, lets the test alter the intent before the page is
        // built.
        click(hallList().getAdapter().getView(0, null, hallList()).findViewById(R.id.item_left));
        Intent intent = shadowOf(hall).getNextStartedActivity();
        // The family info in the bundle is replaced by one with fid 999, so the detail request
        // asks for a family the backend refuses.
        intent.getBundleExtra("bundle").putSerializable("familyHallInfo", new Gson().fromJson("{fid:'999'}", FamilyHallInfo.class));
        SubPageActivity detail = Robolectric.buildActivity(SubPageActivity.class, intent).setup().get();
        await(() -> backend.lastRequest("/family/family/getFamilyInfo") != null);
        // Lets the refused answer be handled fully before the page state is checked.
        PendingAnswers.settle();
        assertFalse(detail.isFinishing());
        // Nothing was bound from the refused answer, so the leader name stays empty.
        assertEquals("", text(detail, R.id.family_leader_name));
    }

    @Test
    public void applyingAndCancellingShowInTheNextRead() throws Exception {
        enterAs(GUEST);
        SubPageActivity detail = openFamily(0, R.id.item_left);
        await(() -> "星光家族".equals(text(detail, R.id.title)));
        click(detail.findViewById(R.id.right_tv));
        // Applying takes a confirmation alert first.
        confirmAlert();
        awaitToast("申请成功,审核中...");
        // The right button switches to cancelling the application as soon as the apply succeeds.
        assertEquals(detail.getString(R.string.family_exit_apply), text(detail, R.id.right_tv));
        // A new read from the hall shows the same state, so the application lives on the server
        // and not only in the page.
        SubPageActivity again = openFamily(0, R.id.item_left);
        await(() -> again.getString(R.string.family_exit_apply).equals(text(again, R.id.right_tv)));

        click(again.findViewById(R.id.right_tv));
        confirmAlert();
        awaitToast("取消申请成功");
        assertEquals(again.getString(R.string.family_apply_join), text(again, R.id.right_tv));
        // Recorded requests list their parameters as comma-separated name=value pairs, here the
        // fid and the guest's token.
        assertTrue(backend.lastRequest("/family/family/removeappyfamily").contains("fid=101, token=tok-guest"));
        assertOverHttps("/family/family/getFamilyInfo", "/family/family/appyfamily", "/family/family/removeappyfamily");
        SubPageActivity third = openFamily(0, R.id.item_left);
        await(() -> "星光家族".equals(text(third, R.id.title)));
        // After cancelling, a third read offers applying again.
        assertEquals(third.getString(R.string.family_apply_join), text(third, R.id.right_tv));
    }

    @Test
    public void aMemberOfAFamilyCannotApplyToAnother() throws Exception {
        enterAs(LEADER);
        // The right half of the first row is the second family, not the leader's own.
        SubPageActivity detail = openFamily(0, R.id.item_right);
        await(() -> "月影家族".equals(text(detail, R.id.title)));
        click(detail.findViewById(R.id.right_tv));
        assertEquals("你已经是家族成员,不能申请家族", ShadowToast.getTextOfLatestToast());
        // The refusal is decided on the page; no apply request is sent.
        assertNull(backend.lastRequest("/family/family/appyfamily"));
    }

    @Test
    public void creatingAFamilyThroughItsSteps() throws Exception {
        enterAs(GUEST);
        // A guest's create button on the hall is not refused and opens the create page.
        SubPageActivity create = open(hall, hall.findViewById(R.id.right_tv));
        SubPageActivity protocol = open(create, create.findViewById(R.id.family_protocol_font));
        WebView web = (WebView) protocol.findViewById(R.id.family_protocol_webview);
        // The protocol page loads a bundled asset, and the next line checks that the asset itself
        // holds the protocol heading.
        assertEquals("file:///android_asset/family_create_protocol.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new Scanner(protocol.getAssets().open("family_create_protocol.html"), "UTF-8").useDelimiter("\\A").next()
                .contains("家族创建协议"));

        // One button advances every step, so the same view is clicked again and again.
        View next = create.findViewById(R.id.family_surebtn);
        click(next);
        await(() -> create.findViewById(R.id.family_createname).getVisibility() == View.VISIBLE);
        // a name left empty is refused, and the page stays on the name step
        ((EditText) create.findViewById(R.id.family_badgename_et)).setText("新星");
        // Only the badge is filled at this point, so the empty name is what gets refused.
        click(next);
        awaitToast("家族名称不能为空");
        assertEquals(View.VISIBLE, create.findViewById(R.id.family_createname).getVisibility());
        ((EditText) create.findViewById(R.id.family_username_et)).setText("新星家族");
        click(next);
        // The introduction step follows once the name is given.
        await(() -> create.findViewById(R.id.family_introduce_ll).getVisibility() == View.VISIBLE);
        ((EditText) create.findViewById(R.id.family_editor_et)).setText("一起来玩");
        click(next);
        // The title bar's right button appears on the poster step; it later submits the family.
        await(() -> create.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);

        // the poster: from the gallery, cropped; both results come back through the host
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On the poster step, the same button opens the source chooser; external storage was
        // marked mounted just before.
        click(next);
        // Row 1 of the chooser is the gallery, and row 0 is the camera, as the notice test shows.
        chooseInDialog(ShadowDialog.getLatestDialog(), R.id.shop_pop_listview, 1);
        ShadowActivity host = shadowOf(create);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answer is a content URI, which the page passes on to cropping.
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap poster = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The crop answer carries the bitmap as the "data" extra.
        host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", poster));
        await(() -> ((ImageView) create.findViewById(R.id.family_default_poster_iv)).getDrawable() instanceof BitmapDrawable);
        // The upload body is the Base64 of that very bitmap, stored under a path ending in the
        // guest's uid.
        assertTrue(backend.lastRequest("/upload.php").contains("img_str=" + CommonUtils.bitmapToBase64(poster) + ", img_path=fbackground/2010"));

        click(create.findViewById(R.id.right_tv));
        // Creation succeeded once the step button reads done.
        await(() -> "完成".equals(text(create, R.id.family_surebtn)));
        // The create request sends the name, badge, notice and the poster URL that the upload
        // answered with.
        assertTrue(backend.lastRequest("/family/family/createFamily").contains(
                "name=新星家族, badge=新星, notice=一起来玩, fbackground=http://img.liveshow.example/fbackground/poster.jpg"));
        click(next);
        // Clicking done closes the create page.
        assertTrue(create.isFinishing());
        // the hall, read again, shows the user's new family
        assertEquals(View.GONE, hall.findViewById(R.id.family_my_ll).getVisibility());
        // Pausing and resuming makes the hall read its list again.
        hallController.pause().resume();
        await(() -> hall.findViewById(R.id.family_my_ll).getVisibility() == View.VISIBLE);
        // Six families still fill three rows: 6 / 2 is 3.
        assertEquals(3, hallList().getAdapter().getCount()); // six families now
    }

    @Test
    public void rankingsByPeriodAndByType() throws Exception {
        enterAs(GUEST);
        SubPageActivity rank = open(hall, hall.findViewById(R.id.family_rank_ll));
        ViewPager pager = (ViewPager) rank.findViewById(R.id.family_rankviewpager);
        // The ranking page fills its pages after its answers arrive; waiting for page 0 waits for
        // the first one.
        await(() -> pagerList(pager, 0) != null);
        assertEquals("周榜", pager.getAdapter().getPageTitle(1));
        // Each of the four period pages lists three families with the same family on top.
        for (int page = 0; page < 4; page++) {
            ListAdapter list = pagerList(pager, page);
            assertEquals(3, list.getCount());
            assertEquals("王者家族", text(list.getView(0, null, null), R.id.tv_family_name));
        }
        // the other rankings, from the top button's popup
        click(rank.findViewById(R.id.family_rank_topbtn));
        // The popup is tracked by the application's shadow, not by the activity's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView().findViewById(R.id.family_rank_pop_listview);
        // A null view is enough: the listener only uses the position. Position 1 switches to the
        // anchor ranking.
        types.performItemClick(null, 1, 1);
        ListView single = (ListView) rank.findViewById(R.id.lv_rank_listview);
        // Switching hides the pager view and shows a single list, filled once its answer arrives.
        await(() -> single.getVisibility() == View.VISIBLE && single.getAdapter() != null && single.getAdapter().getCount() == 2);
        // The top button takes the chosen ranking's name.
        assertEquals("主播榜排名", text(rank, R.id.family_rank_topbtn));
        types.performItemClick(null, 2, 2);
        // Position 2 reloads the same single list with a one-entry ranking.
        await(() -> single.getAdapter().getCount() == 1);
        assertEquals("月影家族", text(single.getAdapter().getView(0, null, single), R.id.tv_family_name));
    }

    @Test
    public void honourAndRichMemberPages() throws Exception {
        enterAs(GUEST);
        SubPageActivity detail = openFamily(0, R.id.item_left);
        await(() -> "星光家族".equals(text(detail, R.id.title)));
        SubPageActivity honour = open(detail, detail.findViewById(R.id.family_honour));
        // The honour page shows each rank as "第N名"; waiting on the first one waits for its answer.
        await(() -> "第3名".equals(text(honour, R.id.tv_consume)));
        assertEquals("第5名", text(honour, R.id.tv_anchorNums));
        assertEquals("第2名", text(honour, R.id.tv_richNums));

        SubPageActivity rich = open(detail, detail.findViewById(R.id.family_richer));
        // The rich page's title is built from the family name.
        assertEquals("星光富豪榜", text(rich, R.id.title));
        ViewPager pager = (ViewPager) rich.findViewById(R.id.family_rich_rankviewpager);
        // Both the page and its answer must be there before the first rich member can be read.
        await(() -> pagerList(pager, 0) != null && pagerList(pager, 0).getCount() == 2);
        assertEquals("小米", ((com.ixvavel.sixninexiu.bean.Family) pagerList(pager, 0).getItem(0)).getNickname());
        // The last of the four pages holds three rich members.
        assertEquals(3, pagerList(pager, 3).getCount());
        assertTrue(backend.lastRequest("/family/family/richRankInfo").contains("fid=101"));
    }

    @Test
    public void membersAndTheirSearch() throws Exception {
        enterAs(GUEST);
        SubPageActivity detail = openFamily(0, R.id.item_left);
        await(() -> "星光家族".equals(text(detail, R.id.title)));
        SubPageActivity members = open(detail, detail.findViewById(R.id.family_member_rl));
        // Members are read from the server when this page opens.
        ListAdapter list = awaitList(members, R.id.lv_content);
        assertEquals(3, list.getCount());
        // highest grade first, under the family's own title for it
        assertEquals("族长阿福", ((FamilyMemberInfo) list.getItem(0)).getNickname());
        // The group header comes from the family's own title for each grade, not from a fixed
        // label.
        assertEquals("族长", text(list.getView(0, null, (ListView) members.findViewById(R.id.lv_content)), R.id.tv_group_title));
        assertEquals("骨干", text(list.getView(1, null, (ListView) members.findViewById(R.id.lv_content)), R.id.tv_group_title));

        // The member search opens from the members page and searches only this family.
        SubPageActivity search = open(members, members.findViewById(R.id.family_search));
        ((EditText) search.findViewById(R.id.family_search_input)).setText("小米");
        click(search.findViewById(R.id.family_member_btn));
        ListAdapter found = awaitList(search, R.id.lv_content);
        assertEquals(1, found.getCount());
        assertEquals("小米", ((FamilyMemberInfo) found.getItem(0)).getNickname());
        assertOverHttps("/family/family/searchFamilyMember");
        ((EditText) search.findViewById(R.id.family_search_input)).setText("小");
        click(search.findViewById(R.id.family_member_btn));
        // The member search refuses one-character text, just as the family search does.
        assertEquals("输入不能少于2个字", ShadowToast.getTextOfLatestToast());
    }

    private SubPageActivity openManager() throws Exception {
        SubPageActivity detail = openMyFamily();
        // On one's own family, the right button opens the manager.
        return open(detail, detail.findViewById(R.id.right_tv));
    }

    @Test
    public void leaderApprovesAnApplicationWithAGrade() throws Exception {
        enterAs(LEADER);
        // The controller is kept so the detail page can be paused and resumed later to read again.
        ActivityController<SubPageActivity> detail = openPage(hall, hall.findViewById(R.id.family_my_ll));
        await(() -> detail.get().getString(R.string.family_detail_manage).equals(text(detail.get(), R.id.right_tv)));
        // Three members before the approval, so the fourth avatar is hidden.
        assertEquals(View.GONE, detail.get().findViewById(R.id.family_member_head4).getVisibility());
        SubPageActivity manager = open(detail.get(), detail.get().findViewById(R.id.right_tv));
        // The audit dot shows while an application is waiting.
        await(() -> manager.findViewById(R.id.family_audit_dot).getVisibility() == View.VISIBLE);
        SubPageActivity audit = open(manager, manager.findViewById(R.id.audit));
        ListAdapter applications = awaitList(audit, R.id.listview);
        assertEquals(1, applications.getCount());
        View item = applications.getView(0, null, null);
        assertEquals("新人乙", text(item, R.id.tv_nickname));
        assertEquals("申请加入星光家族", text(item, R.id.family_name));
        // Accepting does not approve at once; it opens the grade chooser.
        click(item.findViewById(R.id.tv_accept));
        Dialog grades = ShadowDialog.getLatestDialog();
        // rows from 族长 down: row 3 is 骨干 (grade 3)
        ListView rows = (ListView) grades.findViewById(R.id.family_manager_listView);
        assertEquals("骨干", text(rows.getAdapter().getView(3, null, rows), R.id.setGrade));
        chooseInDialog(grades, R.id.family_manager_listView, 3);
        // The grade is sent only on confirm.
        grades.findViewById(R.id.txt_standard_dialog_confirm).performClick();
        awaitToast("级别设置成功");
        // The approved application leaves the same adapter, so its count drops to zero.
        assertEquals(0, applications.getCount());
        // The approval sends the family, the chosen grade and the applicant's uid 2011.
        assertTrue(backend.lastRequest("/family/familyManage/appysucces").contains("fid=101, type=3, uid=2011"));
        assertOverHttps("/family/familyManage/applyLists", "/family/familyManage/appysucces");
        // the next read of the members shows the new member at that grade
        SubPageActivity members = open(manager, manager.findViewById(R.id.manager));
        ListAdapter list = awaitList(members, R.id.lv_content);
        // The new read of the members counts four.
        assertEquals(4, list.getCount());
        FamilyMemberInfo newcomer = (FamilyMemberInfo) list.getItem(2);
        assertEquals("新人乙", newcomer.getNickname());
        // The grade is stored as text; "3" is the grade chosen in the dialog.
        assertEquals("3", newcomer.getMtype());
        // back on the family's page, read again: a fourth member avatar
        detail.pause().resume();
        // Resuming the detail page reads the family again, and the fourth avatar now shows.
        await(() -> detail.get().findViewById(R.id.family_member_head4).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leaderChangesAGradeAndKicksAMember() throws Exception {
        enterAs(LEADER);
        SubPageActivity manager = openManager();
        // The controller is kept so this members page can be read again later.
        ActivityController<SubPageActivity> page = openPage(manager, manager.findViewById(R.id.manager));
        SubPageActivity members = page.get();
        ListView list = (ListView) members.findViewById(R.id.lv_content);
        awaitList(members, R.id.lv_content);
        // 小米 (会员, grade 1, third) becomes 长老 (grade 4, dialog row 2)
        list.performItemClick(null, 2, 2);
        Dialog grades = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) grades.findViewById(R.id.family_manager_listView);
        assertEquals("长老", text(rows.getAdapter().getView(2, null, rows), R.id.setGrade));
        chooseInDialog(grades, R.id.family_manager_listView, 2);
        grades.findViewById(R.id.txt_standard_dialog_confirm).performClick();
        // Waits for the request and for the list to re-sort: the promoted member moves up to index
        // 1 with grade "4", and the list keeps three entries.
        await(() -> backend.lastRequest("/family/familyManage/setMembersHonor") != null && list.getAdapter().getCount() == 3
                && "4".equals(((FamilyMemberInfo) list.getAdapter().getItem(1)).getMtype()));
        // The grade change sends the new grade 4 for uid 2002.
        assertTrue(backend.lastRequest("/family/familyManage/setMembersHonor").contains("fid=101, type=4, uid=2002"));

        // 阿强 (now third) is kicked out
        assertEquals("阿强", ((FamilyMemberInfo) list.getAdapter().getItem(2)).getNickname());
        list.performItemClick(null, 2, 2);
        // The leave button in the member dialog kicks the member out, after an alert.
        ShadowDialog.getLatestDialog().findViewById(R.id.family_manager_leave).performClick();
        confirmAlert();
        // The kicked member leaves the list without a new read.
        await(() -> list.getAdapter().getCount() == 2);
        assertTrue(backend.lastRequest("/family/familyManage/kickoutFamily").contains("fid=101, uid=2003"));
        assertOverHttps("/family/family/getFamilyMember", "/family/familyManage/setMembersHonor", "/family/familyManage/kickoutFamily");

        // the next read keeps both changes
        ListAdapter shown = list.getAdapter();
        page.pause().resume();
        // A different adapter with two members means the server's list arrived after resume.
        await(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 2);
        assertEquals("小米", ((FamilyMemberInfo) list.getAdapter().getItem(1)).getNickname());
        assertEquals("4", ((FamilyMemberInfo) list.getAdapter().getItem(1)).getMtype());

        // the members' search scrolled to its end: more of the search taken, not of text typed since
        SubPageActivity search = open(members, members.findViewById(R.id.family_search));
        EditText input = (EditText) search.findViewById(R.id.family_search_input);
        input.setText("小米");
        click(search.findViewById(R.id.family_member_btn));
        ListView found = (ListView) search.findViewById(R.id.lv_content);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The text is changed after the search was taken; more results must not use it.
        input.setText("阿福");
        // The scroll listener is taken from the list's private field so the test can call it
        // directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(found, "mOnScrollListener");
        // first=0, visible=1, total=1 means the last item is on screen.
        scroll.onScroll(found, 0, 1, 1);
        // Coming to rest at the end asks for the next page.
        scroll.onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is page=1, so the first answer was page 0.
        await(() -> backend.lastRequest("/searchFamilyMember").contains("page=1"));
        // More results keep the text of the search that was taken.
        assertTrue(backend.lastRequest("/searchFamilyMember").contains("content=小米"));
    }

    private static FamilyHonor honorOf(SubPageActivity titles) {
        // The titles page receives the family's current title settings as a serializable
        // FamilyHonor in its intent.
        return (FamilyHonor) titles.getIntent().getBundleExtra("familyHonorBundle").getSerializable("familyHonor");
    }

    @Test
    public void leaderSetsTheMemberTitles() throws Exception {
        enterAs(LEADER);
        SubPageActivity manager = openManager();
        SubPageActivity titles = open(manager, manager.findViewById(R.id.member_title));
        // Title set 1 is in use before any change.
        assertEquals("1", honorOf(titles).getNow());
        // Choosing title set 3 takes a confirmation alert.
        click(titles.findViewById(R.id.rl_settile3));
        confirmAlert();
        awaitToast("设置头衔成功!");
        // custom titles, highest grade first
        click(titles.findViewById(R.id.iv_editbutton));
        Dialog custom = ShadowDialog.getLatestDialog();
        // One field per grade, from lv1 to lv6.
        int[] fields = {R.id.et_lv1, R.id.et_lv2, R.id.et_lv3, R.id.et_lv4, R.id.et_lv5, R.id.et_lv6};
        for (int i = 0; i < 6; i++) {
            ((EditText) custom.findViewById(fields[i])).setText("头衔" + (i + 1));
        }
        custom.findViewById(R.id.bt_confirm).performClick();
        awaitToast("自定义头衔成功!");
        // The fields are sent in reverse order, lv6 first, as one comma-separated content value.
        assertTrue(backend.lastRequest("/addFamilyHonor").contains("content=头衔6,头衔5,头衔4,头衔3,头衔2,头衔1"));

        // Opening the titles page again carries the titles read anew from the manager.
        FamilyHonor next = honorOf(open(manager, manager.findViewById(R.id.member_title)));
        assertEquals("3", next.getNow());
        // The custom titles are flagged as modified, with L6 from the lv6 field and L1 from the
        // lv1 field.
        assertTrue(next.isModify());
        assertEquals("头衔6", next.getL6());
        assertEquals("头衔1", next.getL1());
    }

    @Test
    public void leaderEditsTheNoticeAndThePoster() throws Exception {
        enterAs(LEADER);
        SubPageActivity manager = openManager();
        SubPageActivity notice = open(manager, manager.findViewById(R.id.notice));
        // The manager's notice entry opens the editor under this title.
        assertEquals("编辑公告", text(notice, R.id.title));
        ((EditText) notice.findViewById(R.id.family_editor_et)).setText("周六晚上家族赛");
        click(notice.findViewById(R.id.right_tv));
        awaitToast("发布成功");
        // Publishing the notice closes the editor.
        assertTrue(notice.isFinishing());

        // the poster: from the camera, cropped; both results come back through the host
        SubPageActivity poster = open(manager, manager.findViewById(R.id.poster));
        click(poster.findViewById(R.id.right_tv));
        // Publishing with no poster uploaded is refused on the page.
        assertEquals("请先上传海报", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(poster.findViewById(R.id.family_surebtn));
        // Row 0 of the chooser is the camera.
        chooseInDialog(ShadowDialog.getLatestDialog(), R.id.shop_pop_listview, 0);
        ShadowActivity host = shadowOf(poster);
        ShadowActivity.IntentForResult camera = host.getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answer has no data; the photo is at the EXTRA_OUTPUT URI the camera intent
        // named.
        host.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        // The crop is started on that same output URI.
        assertEquals(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        // The cropped poster is uploaded right away, but it is saved only on publish.
        awaitToast("海报上传成功，请确认保存");
        click(poster.findViewById(R.id.right_tv));
        awaitToast("发布成功");
        // The saved background is the URL the upload answered with.
        assertTrue(backend.lastRequest("/setFbackground").contains("fbackground=http://img.liveshow.example/fbackground/poster.jpg"));
        assertOverHttps("/setNotice", "/setFbackground");

        // the next read of the family shows the new notice
        SubPageActivity detail = openMyFamily();
        // A new read of the family shows the notice published above.
        assertEquals("周六晚上家族赛", text(detail, R.id.family_detail_notice_content));
        // The manager stays open after its sub-pages close.
        assertFalse(manager.isFinishing());
    }
}
