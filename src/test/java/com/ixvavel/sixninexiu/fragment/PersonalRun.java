package com.ixvavel.sixninexiu.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;

/** Tab 4 "我的" as the app reaches it, against standin/personal.json; its user 小明 (tok-me) or nobody. */
public class PersonalRun {
    /** 小明's stealth card runs out in 30 days less an hour (epoch seconds). */
    private final long stealthDue = System.currentTimeMillis() / 1000 + 30 * 24 * 3600 - 3600;
    public final BackendStandIn backend;
    public MainTabActivity main;

    public PersonalRun(boolean loggedIn) throws Exception {
        // The double-click guard keeps the last tap's time in a static field, which outlives the clock of
        // an earlier test.
        java.lang.reflect.Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        InputStream in = PersonalRun.class.getResourceAsStream("/standin/personal.json");
        String data = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        backend = new BackendStandIn(data.replace("\"@stealthDue\"", String.valueOf(stealthDue))).start();
        if (loggedIn) {
            NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(
                    "{uid:1001,nickname:'小明',token:'tok-me',money:123456,tokencoin:88,wealthlevel:5,is_anchor:1,isCert:1,"
                            + "stealthState:2,stealthDueTime:" + stealthDue + "}", UserBase.class));
            NineShowApplication.getManager().setLogin(true);
        } else {
            NineShowApplication.getManager().setLogin(false);
            NineShowApplication.getManager().saveUserInfo(null);
        }
    }

    /** MainTabActivity started (for 小明 from the app's start, SplashActivity), then its fifth tab "我的" tapped. */
    public PersonalFragment openTab4() throws Exception {
        Intent start = NineShowApplication.getManager().isLoggedIn() ? fromSplash() : null;
        main = started(Robolectric.buildActivity(MainTabActivity.class, start).setup());
        idle();
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4));
        return (PersonalFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
    }

    /** The app's start: SplashActivity through its countdown; the main tabs it opens for the saved user. */
    static Intent fromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (!MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected MainTabActivity, got " + next);
        }
        return next;
    }

    /** The activity a page asked for, started as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        T page = started(Robolectric.buildActivity(type, next).setup());
        idle();
        return page;
    }

    /** Activities started here, destroyed at the end so that their pages leave the app's event bus. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

    public static <T extends Activity> T started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller.get();
    }

    /** The fragment a SubPageActivity shows. */
    public static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        return type.cast(host.getSupportFragmentManager().findFragmentById(com.ixvavel.sixninexiu.R.id.container));
    }

    /** A tap, a second after the last one (the pages ignore taps closer than CommonUtils' double-click guard). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** The confirm button of the dialog the page showed last. */
    public static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from a background thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public void stop() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            STARTED.get(i).pause().stop().destroy();
        }
        STARTED.clear();
        PendingAnswers.settle();
        backend.stop();
        NineShowApplication.getManager().setLogin(false);
        NineShowApplication.getManager().saveUserInfo(null);
    }
}
