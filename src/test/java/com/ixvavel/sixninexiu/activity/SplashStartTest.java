/*
 * Drives the start and login flows end to end under Robolectric against a backend loaded from
 * login.json, clicking through real activities and following the intents each one starts. setUp
 * starts a fresh backend for every test. tearDown clears the QQ and Baidu users, waits for any
 * outstanding HTTP answers, then stops the backend. The helpers chain together: startFromSplash
 * runs the countdown and returns the next intent, open checks that intent's target and builds the
 * activity, and await spins the main looper until posted HTTP callbacks meet a condition.
 * logInOnLoginScreen holds the wrong-then-right password sequence that several tests share.
 */
package com.ixvavel.sixninexiu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.api.Baidu;
import com.google.gson.JsonParser;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

/** The start: SplashActivity routes by login state; login, wrong password, third-party login, logout. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so every test sees the data file's initial state plus only the
        // routes it adds itself.
        backend = BackendStandIn.fromFile("src/test/resources/standin/login.json").start();
    }

    @After
    public void tearDown() {
        // Clears the users set by the QQ and Baidu tests, so later tests start without them.
        UMShareAPI.setUser(SHARE_MEDIA.QQ, null, null, null);
        Baidu.setUser(null, null, null);
        // Comes before the backend stops, so no request is left to fail or to post its callback
        // into the next test.
        PendingAnswers.settle();
        backend.stop();
    }

    interface Condition {
        boolean met();
    }

    static void await(Condition condition) throws InterruptedException {
        // Up to 300 rounds of idling plus 10 ms of real sleep; idling runs the callbacks that HTTP
        // threads posted to the main looper.
        for (int i = 0; i < 300 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop; the test fails with "timed out" if the condition never
        // held.
        assertTrue("timed out", condition.met());
    }

    /** Runs the splash through its countdown; returns the screen it opened. */
    static Intent startFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time; the next assertion needs the countdown to have ended and
        // finished the splash within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // The intent the splash started, or null if it started none.
        return shadowOf(splash).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the route before building, so a wrong screen fails with both class names rather
        // than a later missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in as the account user through the login screen, wrong password first. */
    private void logInOnLoginScreen(final LoginActivity login) throws InterruptedException {
        EditText password = (EditText) login.findViewById(R.id.et_password);
        // A password the data file's account rejects; the test expects the backend's
        // wrong-password message to come back as a toast.
        password.setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        await(new Condition() {
            public boolean met() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the rejection the login screen stays open and the account stays logged out.
        assertFalse(login.isFinishing());
        assertFalse(NineShowApplication.mAccountManager.isLoggedIn());

        // The correct password for the account, after which the login screen finishes itself.
        password.setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        await(new Condition() {
            public boolean met() {
                return login.isFinishing();
            }
        });
        assertTrue(NineShowApplication.mAccountManager.isLoggedIn());
        // The nickname comes from the data file, showing that the user record was loaded from the
        // login answer.
        assertEquals("六六", NineShowApplication.mUserBase.getNickname());
    }

    @Test
    public void newUserIsSentToTheLoginEntry() {
        Intent next = startFromSplash();
        assertEquals(LoginEntryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void accountLoginReachesTheMainTabsAndSettingsLogOut() throws Exception {
        LoginEntryActivity entry = open(LoginEntryActivity.class, startFromSplash());
        entry.findViewById(R.id.bt_login_account).performClick();
        // The entry starts the login screen for a result; the main tabs open only once that result
        // is delivered.
        Intent loginIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        LoginActivity login = open(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.et_account)).setText("liuxiu");
        logInOnLoginScreen(login);
        // Returns RESULT_OK to the entry by hand, since the login screen's result is not passed
        // back automatically here.
        shadowOf(entry).receiveResult(loginIntent, Activity.RESULT_OK, null);
        MainTabActivity main = open(MainTabActivity.class, shadowOf(entry).getNextStartedActivity());
        // A logged-in user sees no login bar on the main tabs.
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());

        // Settings (我的 → ⚙) → 退出登录 → confirm
        final SettingActivity setting = open(SettingActivity.class, new Intent(main, SettingActivity.class));
        setting.findViewById(R.id.bt_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Condition() {
            public boolean met() {
                return setting.isFinishing();
            }
        });
        // Logout must reach the backend as well as clear local state.
        assertNotNull(backend.lastRequest("/auth/loginout"));
        assertNull(NineShowApplication.mUserBase);
        assertFalse(NineShowApplication.mAccountManager.isLoggedIn());
        // the next start asks for a login again
        assertEquals(LoginEntryActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void savedAccountUserLogsInAgainThenStartsLoggedIn() throws Exception {
        LoginActivity first = open(LoginActivity.class, new Intent(NineShowApplication.applicationContext, LoginActivity.class));
        ((EditText) first.findViewById(R.id.et_account)).setText("liuxiu");
        logInOnLoginScreen(first);
        // Marks the session as logged out while the account stays saved, so the splash sends it to
        // the login screen rather than to the entry.
        NineShowApplication.mAccountManager.setLogin(false); // e.g. the token expired

        Intent next = startFromSplash();
        // The login extra marks a return to login, and the screen prefills the saved account.
        assertTrue(next.getBooleanExtra("login", false));
        LoginActivity login = open(LoginActivity.class, next);
        assertEquals("liuxiu", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        logInOnLoginScreen(login);
        // After a login reached this way, the login screen itself opens the main tabs.
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With the session restored, the next start goes straight to the main tabs.
        assertEquals(MainTabActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void guestLogsInWithQqFromTheMainTabLoginBar() throws Exception {
        LoginEntryActivity entry = open(LoginEntryActivity.class, startFromSplash());
        // Skipping enters the main tabs as a guest.
        entry.findViewById(R.id.tv_skip).performClick();
        final MainTabActivity main = open(MainTabActivity.class, shadowOf(entry).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());

        // The QQ user the next authorization returns; without one, no login happens.
        UMShareAPI.setUser(SHARE_MEDIA.QQ, "qq-openid-7", "qq-token", "企鹅用户");
        main.findViewById(R.id.login_tencent_btn).performClick();
        await(new Condition() {
            public boolean met() {
                return main.findViewById(R.id.login_layout).getVisibility() == View.GONE;
            }
        });
        assertTrue(NineShowApplication.mAccountManager.isLoggedIn());
        String request = backend.lastRequest("/auth/thirdLogin");
        // The third-party login request must carry every field of the QQ user, with platform set
        // to qq.
        assertTrue(request, request.contains("openid=qq-openid-7") && request.contains("access_token=qq-token")
                && request.contains("platform=qq") && request.contains("nickname=企鹅用户"));
    }

    /** Real decoding (native graphics): only a real picture is cached and shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashAdFetchedAtOneStartShowsItsPictureAtTheNext() throws Exception {
        cacheStartAd();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the second start, the cached ad's container is visible and its picture is set.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_advertisement).getVisibility());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());
    }

    /** One start from the splash fetches a picture ad, which is cached for the next start. */
    private void cacheStartAd() throws Exception {
        // Makes the start-ad answer contain one entry with a picture URL.
        backend.route("/v2/common/getStartAd").add("data", JsonParser.parseString("[{ad_type:'3',down_time:'1',"
                + "pic_url:'http://img.liveshow.example/ad/splash.png',rid:'0'}]"));
        // This first start triggers the ad fetch; it shows no ad because nothing is cached yet.
        startFromSplash();
        // Waits until the picture is decoded and cached, which needs the native graphics mode on
        // the tests that call this.
        await(new Condition() {
            public boolean met() {
                return AdvertiseMentManager.getInstance().getAdvertiseMentBitmap() != null;
            }
        });
    }

    /** The skip text on the ad follows the login state as the countdown does: a logged-out account stays logged out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skipOnTheAdKeepsALoggedOutAccountLoggedOut() throws Exception {
        LoginActivity first = open(LoginActivity.class, new Intent(NineShowApplication.applicationContext, LoginActivity.class));
        ((EditText) first.findViewById(R.id.et_account)).setText("liuxiu");
        logInOnLoginScreen(first);
        NineShowApplication.mAccountManager.setLogin(false); // e.g. the token expired
        cacheStartAd();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Skips the ad before its countdown ends.
        splash.findViewById(R.id.tv_adver_into).performClick();
        // Skipping must route by the login state and not log the account in.
        assertFalse(NineShowApplication.mAccountManager.isLoggedIn());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
    }

    /** Leaving the splash before its countdown ends opens no screen afterwards. */
    @Test
    public void backDuringTheCountdownOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed during the countdown, before any screen has been opened.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Destroyed first, then the countdown time is allowed to pass.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing is started once the countdown would have ended.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void newUserLogsInWithBaiduFromTheLoginEntry() throws Exception {
        final LoginEntryActivity entry = open(LoginEntryActivity.class, startFromSplash());
        entry.findViewById(R.id.iv_login_baidu).performClick();
        // With no Baidu user set, authorization is cancelled and only a toast appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());

        // The Baidu user the second authorization returns.
        Baidu.setUser("bd-uid-9", "bd-token", "百度用户");
        entry.findViewById(R.id.iv_login_baidu).performClick();
        await(new Condition() {
            public boolean met() {
                // A successful third-party login finishes the entry and opens the main tabs.
                return entry.isFinishing();
            }
        });
        assertEquals("百度用户", NineShowApplication.mUserBase.getNickname());
        String request = backend.lastRequest("/auth/thirdLogin");
        assertTrue(request, request.contains("openid=bd-uid-9") && request.contains("platform=baidu"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
