/*
 * Robolectric tests that drive MainTabActivity's discovery tab and the pages it opens, each
 * beginning with openDiscovery, which loads BackendStandIn from discovery.json, sets the logged-in
 * user, starts MainTabActivity and taps tab 3. Navigation is followed by taking the next started
 * Intent from the shadow of the page that asked for it and building the target activity from that
 * same Intent, mostly through next(). Anything shown from an HTTP answer is checked through await,
 * which idles the main looper until a condition holds. Taps go through click or clickRow, which
 * first advance the looper clock one second. The @After method stop destroys every activity
 * recorded by start in reverse order, removes both game packages from PluginManager, settles
 * PendingAnswers and stops the backend.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.GameActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.GameFileUtil;
import com.ixvavel.sixninexiu.game.UpdateService;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.morgoo.droidplugin.pm.PluginManager;

import java.io.File;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendStandIn;

/**
 * Tab 3 "发现" and the pages it opens (rankings, activity centre, deluxe rooms, game centre), from
 * MainTabActivity against standin/discovery.json. Games are installed into the plugin-host stand-in;
 * the device reads each downloaded package as the package a test registers for its path.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Lenient JSON user records that Gson turns into UserBase; the viewer's uid 5001 and token
     * tok-disc reappear later in the game launch extras and the genToken request.
     */
    private static final String VIEWER = "{uid:5001,nickname:'看客',token:'tok-disc',is_anchor:0}";
    private static final String ANCHOR = "{uid:5002,nickname:'主播甲',token:'tok-anchor',is_anchor:1}";
    /**
     * Download URLs of the two games; GameFileUtil.getApkLocalPath maps each to the local file
     * path that packageAt and the forced-update test register with the package manager.
     */
    private static final String NIUNIU_APK = "http://static.gameportal.example/apk/niuniu_v2.apk";
    private static final String HAIDI_APK = "http://static.gameportal.example/apk/haidi_v3.apk";

    private BackendStandIn backend;
    /**
     * Controllers in the order start created them, so stop can tear down the newest activity
     * first.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private MainTabActivity main;
    private View discovery;

    /** MainTabActivity started as the given user (null: logged out), then its tab 3 tapped. */
    private void openDiscovery(String user) throws Exception {
        // Zeroes the static last-click time held in CommonUtils, so a tap recorded earlier in the
        // same JVM does not fall inside the click guard when this test taps for the first time.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string for the backend to load.
        backend = new BackendStandIn(new Scanner(getClass().getResourceAsStream("/standin/discovery.json"), "UTF-8")
                .useDelimiter("\\A").next()).start();
        // A null user saves null and logs out; any other value is parsed into UserBase and marked
        // as logged in.
        NineShowApplication.getManager().saveUserInfo(user == null ? null : new Gson().fromJson(user, UserBase.class));
        NineShowApplication.getManager().setLogin(user != null);
        main = start(Robolectric.buildActivity(MainTabActivity.class));
        // Tab 3 is tapped through click, so the tap lands a second after setup and is not dropped
        // by the 500 ms guard.
        click(((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3));
        // The fragment tagged "发现" exists only once its tab has been tapped, so this lookup must
        // follow the click above.
        discovery = main.getSupportFragmentManager().findFragmentByTag("发现").getView();
    }

    @After
    public void stop() throws Exception {
        // Walks the list backwards, so an activity opened from another one is paused, stopped and
        // destroyed before the activity that opened it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        // Both game packages are deleted, so an install done by one test does not make the game
        // count as installed in the next.
        for (String pkg : new String[] {"com.gameportal.niuniu", "com.gameportal.haidi"}) {
            PluginManager.getInstance().deletePackage(pkg, 0);
        }
        PendingAnswers.settle();
        backend.stop();
        // Logs out and clears the saved user, so the next test starts with no account until
        // openDiscovery sets one.
        NineShowApplication.getManager().setLogin(false);
        NineShowApplication.getManager().saveUserInfo(null);
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // teardown, and idle runs whatever the activity posted while starting.
        started.add(controller.setup());
        idle();
        return controller.get();
    }

    /** The activity a page asked for, started as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the Intent it returns, so the next call sees the
        // following one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the Intent the page sent hands its extras on, as the system
        // would.
        return start(Robolectric.buildActivity(type, intent));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap a second after the last one (the pages drop taps closer than 500 ms). */
    private static void click(View view) {
        // idleFor moves the looper clock one second ahead before the tap, so two taps in a row are
        // never closer than 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    private static void clickRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row view comes from the adapter, and both position and id are passed as the row
        // index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from a background thread). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds with 10 ms sleeps, about three seconds plus idling time, before the
        // test fails with "timed out".
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pages a pager holds, all kept, in their order on screen. */
    private static List<View> pages(ViewPager pager) {
        // Raising the offscreen limit to the page count keeps every page attached; for example,
        // all four periods of the star board.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        // Measuring and laying out at a fixed 1080 by 1600 makes the pager give each child a left
        // edge, and sorting by that edge puts the pages in screen order, which child order need
        // not follow.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages;
    }

    /** A board's pages: the first three in the header, then the rest in the list, each row with its value. */
    private static List<String> board(ViewPager pager) {
        // Each page becomes one string, for example "日星1 日星2 日星3 | 日星4/房间号:104": the three header
        // names, a bar, then " nickname/value" for each list row.
        List<String> shown = new ArrayList<String>();
        for (View page : pages(pager)) {
            ListView list = (ListView) page.findViewById(R.id.lv_rank);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.append(' ').append(text(row, R.id.tv_nickname)).append('/').append(text(row, R.id.tv_value));
            }
            shown.add(text(page, R.id.rank_one_name) + " " + text(page, R.id.rank_two_name) + " "
                    + text(page, R.id.rank_three_name) + " |" + rows);
        }
        return shown;
    }

    private static void chooseBoard(View rankRoot, int board) {
        click(rankRoot.findViewById(R.id.rank_topbtn));
        // The popup opened by rank_topbtn is the application's latest popup window; as the test
        // uses it, rows 0, 1 and 2 pick the star, rich and gift boards.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView boards = (ListView) popup.getContentView().findViewById(R.id.rank_pop_listview);
        clickRow(boards, board);
    }

    /** The star, rich and gift boards, each period with its entries; a star's row opens the room. */
    @Test
    public void rankingBoardsAndPeriods() throws Exception {
        openDiscovery(VIEWER);
        click(discovery.findViewById(R.id.discovery_rank));
        // peek leaves the Intent in place, so next() can still consume it on the following line.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("showBackBtn", false));
        RankActivity rank = next(main, RankActivity.class);
        // The root view reaches views outside the pager, such as rank_topbtn and the period
        // buttons.
        View root = rank.findViewById(R.id.rankviewpager).getRootView();
        final ViewPager pager = (ViewPager) rank.findViewById(R.id.rankviewpager);
        // The first page's names arrive with an HTTP answer, so the test waits for the top star's
        // name before reading the board.
        await(() -> "日星1".equals(text(pager.getChildAt(0), R.id.rank_one_name)));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.title_back).getVisibility());
        assertEquals("明星排行榜", text(root, R.id.rank_topbtn));
        assertEquals("[日星1 日星2 日星3 | 日星4/房间号:104, 周星1 周星2 周星3 | 周星4/房间号:204, "
                + "月星1 月星2 月星3 | 月星4/房间号:304, 总星1 总星2 总星3 | 总星4/房间号:404]", board(pager).toString());

        // a star's row opens the star's room
        clickRow((ListView) pages(pager).get(0).findViewById(R.id.lv_rank), 0);
        Intent room = shadowOf(rank).getNextStartedActivity();
        assertEquals(MBLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room id 104 is the room number shown in that first row, "日星4/房间号:104".
        assertEquals("104", ((AnchorInfo) room.getBundleExtra("bundle").getSerializable("mb_anchor")).getRid());

        chooseBoard(root, 1);
        // After the board changes, the test waits until the first page shows the rich board's top
        // name.
        await(() -> "日富1".equals(text(pages(pager).get(0), R.id.rank_one_name)));
        assertEquals("富豪排行榜", text(root, R.id.rank_topbtn));
        assertEquals("[日富1 日富2 日富3 | 日富4/靓号:8814, 周富1 周富2 周富3 | 周富4/靓号:8824, "
                + "月富1 月富2 月富3 | 月富4/靓号:8834, 总富1 总富2 总富3 | 总富4/靓号:8844]", board(pager).toString());
        // the rich board's rows open nothing
        clickRow((ListView) pages(pager).get(0).findViewById(R.id.lv_rank), 0);
        // Returning null shows that tapping a row on this board started nothing.
        assertNull(shadowOf(rank).getNextStartedActivity());

        chooseBoard(root, 2);
        // The gift board has two periods, so the wait also requires the pager to hold exactly two
        // pages.
        await(() -> pager.getAdapter().getCount() == 2 && "本期收1".equals(text(pages(pager).get(0), R.id.rank_one_name)));
        assertEquals("本期", text(root, R.id.rank_button01));
        assertEquals("上期", text(root, R.id.rank_button02));
        assertEquals(View.GONE, root.findViewById(R.id.rank_button03).getVisibility());
        assertEquals("[本期收1 本期收2 本期收3 | 本期收4/96个玫瑰, 上期收1 上期收2 上期收3 | 上期收4/46个跑车]",
                board(pager).toString());

        // The back button is visible because the discovery page set the showBackBtn extra, and
        // tapping it finishes the page.
        click(rank.findViewById(R.id.title_back));
        assertTrue(rank.isFinishing());
    }

    /** Ongoing activities above upcoming ones; an activity opens its page. */
    @Test
    public void activityCentre() throws Exception {
        openDiscovery(VIEWER);
        // a viewer (is_anchor 0) has no "start broadcasting" entry
        assertEquals(View.GONE, discovery.findViewById(R.id.discovery_mb_play_live).getVisibility());
        click(discovery.findViewById(R.id.discovery_activity_centre));
        // The CLASSFRAMENT extra carries the fragment class that SubPageActivity is to show.
        assertEquals(ActivityListFragment.class,
                shadowOf(main).peekNextStartedActivity().getSerializableExtra("CLASSFRAMENT"));
        SubPageActivity page = next(main, SubPageActivity.class);
        final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.activity_list);
        // The adapter is set only once the activity list has been answered.
        await(() -> list.getExpandableListAdapter() != null);
        assertEquals("活动中心", text(page.getWindow().getDecorView(), R.id.title));
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Two groups, ongoing then upcoming, both expanded; the ongoing group has two activities.
        assertEquals(2, groups.getGroupCount());
        assertEquals("进行中", text(groups.getGroupView(0, true, null, list), R.id.tv_group_title));
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals("即将开始", text(groups.getGroupView(1, true, null, list), R.id.tv_group_title));
        View summer = groups.getChildView(1, 0, true, null, list);
        assertEquals("夏日歌会", text(summer, R.id.tv_activity_title));
        assertEquals("6月1日开始", text(summer, R.id.tv_activity_time));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        // The second ongoing activity opens AdvertiseActivity, which gets the activity's url and
        // title as extras.
        click(groups.getChildView(0, 1, true, null, list));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.liveshow.example/activity/firstpay", web.getStringExtra("url"));
        assertEquals("新人首充礼", web.getStringExtra("title"));
    }

    /** A room cell of the deluxe list: row 1 + n/2 (row 0 is the list's header), left or right half. */
    private static void tapRoom(ListView list, int room) {
        View row = list.getAdapter().getView(1 + room / 2, null, list);
        click(row.findViewById(room % 2 == 0 ? R.id.item_left : R.id.item_right));
        // the cell asks for the room 800 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent awaitStarted(final Activity from) throws Exception {
        // The room is asked for after a delay and an answer, so the test waits for an Intent to
        // appear before consuming it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertDeluxeRoom(Intent room, String rid) {
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // CLASSFRAMENT holds a Class, compared here by its simple name.
        assertEquals("DeluxeRoomLiveFragment", ((Class<?>) room.getSerializableExtra("CLASSFRAMENT")).getSimpleName());
        Bundle bundle = room.getBundleExtra("bundle");
        assertEquals(rid, bundle.getString("roomId"));
        assertEquals(1, bundle.getInt("roomType"));
    }

    /** The deluxe rooms; an open room is entered at once, a locked one after its password. */
    @Test
    public void deluxeRoomsAndPassword() throws Exception {
        openDiscovery(VIEWER);
        click(discovery.findViewById(R.id.discovery_deluxeroom));
        DeluxeRoomListActivity hall = next(main, DeluxeRoomListActivity.class);
        final ListView list = (ListView) hall.findViewById(R.id.listview);
        // Three rooms fill two rows of two, so the second row's right cell is invisible.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header + 2 rows of 2
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("星光豪华厅", text(row.findViewById(R.id.item_left), R.id.tv_deluxeroom_title));
        assertEquals("月影歌会", text(row.findViewById(R.id.item_right), R.id.tv_deluxeroom_title));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_right).getVisibility());

        // Room 1 (row 1, right) opens room 302 without a password.
        tapRoom(list, 1);
        assertDeluxeRoom(awaitStarted(hall), "302");

        tapRoom(list, 0);
        // Room 0 opens the password page instead; that page is built from this Intent and so
        // receives room id 301.
        Intent locked = awaitStarted(hall);
        assertEquals("301", locked.getBundleExtra("bundle").getString("roomId"));
        EnterRoomInputPwdActivity pwd = start(Robolectric.buildActivity(EnterRoomInputPwdActivity.class, locked));
        EditText input = (EditText) pwd.findViewById(R.id.room_pwd_input);
        input.setText("1234");
        click(pwd.findViewById(R.id.room_pwd_confirm));
        // A wrong password gives an error toast, starts nothing, leaves the page open and sends
        // the typed password to checkRoomPassword.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pwd).getNextStartedActivity());
        assertFalse(pwd.isFinishing());
        assertTrue(backend.lastRequest("/room/checkRoomPassword").contains("password=1234"));

        input.setText("8888");
        click(pwd.findViewById(R.id.room_pwd_confirm));
        // The right password opens room 301 as a deluxe room and finishes the password page.
        assertDeluxeRoom(awaitStarted(pwd), "301");
        assertTrue(pwd.isFinishing());
    }

    /** The game list as the start loads it (SplashActivity calls loadVersionList), then the game centre page. */
    private ListView openGameCentre() throws Exception {
        // The current list object is kept so the wait below ends when loadVersionList puts in a
        // different object; the comparison is by reference.
        List<?> shown = GameCenterHelper.getDiscoveryVersionListData();
        GameCenterHelper.loadVersionList(null);
        await(() -> GameCenterHelper.getDiscoveryVersionListData() != shown);
        click(discovery.findViewById(R.id.discovery_game_centre));
        GameActivity games = next(main, GameActivity.class);
        ListView list = (ListView) games.findViewById(R.id.lv_discovery);
        // The game centre shows two games, the first named "疯狂斗牛"; the second row's description is
        // checked.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("疯狂斗牛", text(list.getAdapter().getView(0, null, list), R.id.tv_game_name));
        assertEquals("捕鱼", text(list.getAdapter().getView(1, null, list), R.id.tv_game_desc));
        return list;
    }

    /** The device reads the package downloaded from url as this package and version. */
    private static void packageAt(String url, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // Registers the PackageInfo for the local path that GameFileUtil gives for url, so reading
        // that archive returns this package name and version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackageArchiveInfo(GameFileUtil.getApkLocalPath(url), info);
    }

    /** Accepts the download dialog, then runs the download service the app started. */
    private void download(Activity page, String dialogTitle) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is the latest AlertDialog, and its title tells the install and update cases
        // apart.
        assertEquals(dialogTitle, shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Tapping the positive button only asks for UpdateService to be started; the test then
        // builds the service from that Intent and runs startCommand itself, with flags 0 and start
        // id 1.
        Intent service = shadowOf(page).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
    }

    /** A game is downloaded and installed into the plugin host, then launched with its token. */
    @Test
    public void gameInstalledAndLaunched() throws Exception {
        openDiscovery(VIEWER);
        ListView list = openGameCentre();

        // what came down is no package the device can read: the install fails
        clickRow(list, 0);
        // The list's context is GameActivity, the page that showed the dialog and started the
        // service.
        download((Activity) list.getContext(), "安装疯狂斗牛");
        await(() -> "安装失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PluginManager.getInstance().getPackageInfo("com.gameportal.niuniu", 0));
        // The failed install leaves the downloaded file in place, which the next tap reuses.
        assertTrue(new File(GameFileUtil.getApkLocalPath(NIUNIU_APK)).isFile());

        // read as the game's package, the cached file is installed with no second download
        packageAt(NIUNIU_APK, "com.gameportal.niuniu", 2);
        // The request count taken here proves that the second tap installs from the cached file
        // without asking the backend again.
        int requests = backend.requests.size();
        clickRow(list, 0);
        await(() -> "安装成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(requests, backend.requests.size());
        assertEquals(2, PluginManager.getInstance().getPackageInfo("com.gameportal.niuniu", 0).versionCode);

        // With the game installed, a third tap launches it; the game is started from the
        // application, so the Application overload of awaitStarted is used.
        clickRow(list, 0);
        Application app = RuntimeEnvironment.getApplication();
        Intent game = awaitStarted(app);
        assertEquals("com.gameportal.niuniu/com.gameportal.niuniu.MainActivity", game.getComponent().flattenToString());
        // The login extra carries the viewer's uid as openid and a session returned from genToken,
        // which was called with the viewer's token.
        assertEquals("{'openid':'5001','session':'gt-5001','gameid':'g1','rid':'null'}", game.getStringExtra("login"));
        assertTrue(backend.lastRequest("/game/common/genToken").contains("token=tok-disc"));
    }

    private Intent awaitStarted(final Application app) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A forced update of an older installed game asks to reinstall it; a game with no version is offline. */
    @Test
    public void forcedUpdateAndOfflineGame() throws Exception {
        openDiscovery(VIEWER);
        ListView list = openGameCentre();
        // version 2 is installed, its package still in the cache
        File old = new File(new File(GameFileUtil.getApkLocalPath(HAIDI_APK)).getParentFile(), "haidi_v2.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.gameportal.haidi";
        installed.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(old.getPath(), installed);
        // Installing reads the archive info registered above, so PluginManager records the game at
        // version 2.
        PluginManager.getInstance().installPackage(old.getPath(), 0);
        // The newer download will be read as version 3 of the same package.
        packageAt(HAIDI_APK, "com.gameportal.haidi", 3);

        clickRow(list, 1);
        // The tap removes the cached version 2 file before the update dialog is accepted.
        assertFalse(old.exists());
        download((Activity) list.getContext(), "发现新版本，请更新");
        await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, PluginManager.getInstance().getPackageInfo("com.gameportal.haidi", 0).versionCode);
        // A successful update reports by toast and launches nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // openApk is called directly with a null second argument and "0", which shows the offline
        // message.
        NineShowApplication.getApkOperator().openApk(main, null, "0");
        assertEquals("很抱歉，游戏已下线；如有问题，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out, the entries send the user to log in; only an anchor sees "start broadcasting". */
    @Test
    public void entriesNeedLoginAndBroadcastNeedsAnchor() throws Exception {
        openDiscovery(null);
        assertEquals(View.GONE, discovery.findViewById(R.id.discovery_mb_play_live).getVisibility());
        for (int entry : new int[] {R.id.discovery_deluxeroom, R.id.discovery_activity_centre,
                R.id.discovery_game_centre, R.id.discovery_family, R.id.discovery_sign_centre}) {
            click(discovery.findViewById(entry));
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Tears down the logged-out run, so openDiscovery can start a new backend and a new
        // MainTabActivity as the anchor.
        stop();

        openDiscovery(ANCHOR);
        View live = discovery.findViewById(R.id.discovery_mb_play_live);
        assertEquals(View.VISIBLE, live.getVisibility());
        click(live);
        // The target class is named by string; the anchor's tap on the visible entry starts it.
        assertEquals("com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
