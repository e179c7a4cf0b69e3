/*
 * Builds the fixture the live-hall tests share. The constructor starts a BackendStandIn from
 * standin/livehall.json, clears static app state and stores a logged-in or logged-out user.
 * start() then launches MainTabActivity. The backend is already running before start(), but
 * nothing has asked it for data yet, so tests may change its routes in between. The static helpers
 * drive the main looper: idle() advances it 20 ms, await() repeats that until a condition holds,
 * and tap, tab, page and open build on them; stop() ends the run.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.BackendStandIn;

/** Tab 0 "直播" as the app reaches it: the stand-in up with its anchors, MainTabActivity started. */
class HallRun {
    final BackendStandIn backend;
    /**
     * Set only by start(); page() and tab() read main, so they need start() first.
     */
    ActivityController<MainTabActivity> controller;
    MainTabActivity main;

    HallRun(boolean loggedIn) throws Exception {
        InputStream in = HallRun.class.getResourceAsStream("/standin/livehall.json");
        // The \A delimiter makes the Scanner return the whole resource as one token, which is the
        // JSON handed to the backend.
        backend = new BackendStandIn(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).start();
        // static state the app keeps between tests in one JVM
        NineShowApplication.province = null;
        NineShowApplication.isChangeCity = false;
        // Resets the private static lastClickTime by reflection so a click time left by an earlier
        // test in the same JVM cannot block this run's first tap.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // A logged-out run stores null user info as well as clearing the login flag; the logged-in
        // user carries token tok-hall, which tests look for in request URLs.
        NineShowApplication.getManager().saveUserInfo(loggedIn
                ? new Gson().fromJson("{uid:'5001',token:'tok-hall',nickname:'看客'}", UserBase.class) : null);
        NineShowApplication.getManager().setLogin(loggedIn);
    }

    HallRun start() throws Exception {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        // Lets work posted during setup run before tests look for fragments.
        idle();
        return this;
    }

    /** A page of the live hall (or a tab's own fragment), once its view exists. */
    <T extends Fragment> T page(final Class<T> type) throws Exception {
        // A one-element array carries the match out, because the anonymous Callable can only
        // capture final locals.
        final Object[] found = new Object[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(main, type);
                return found[0] != null && ((Fragment) found[0]).getView() != null;
            }
        });
        return type.cast(found[0]);
    }

    /**
     * Searches top-level fragments, then one level of their children, and returns the first
     * instance in manager order; deeper nesting is not searched, and null means no match.
     */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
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
        return null;
    }

    void tab(int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        idle();
    }

    /** Taps a view after the double-tap guard's 500 ms. */
    static void tap(View view) {
        // 600 ms of looper time clears the 500 ms guard with 100 ms to spare, so consecutive taps
        // in a test each count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Starts the sub page an intent asks for, as the system would, and returns its fragment. */
    static Fragment open(Intent intent) {
        // Fails unless the intent targets SubPageActivity; the fragment it hosts is read from
        // R.id.container.
        assertEquals(SubPageActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity page = Robolectric.buildActivity(SubPageActivity.class, intent).setup().get();
        idle();
        return page.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Intent next(android.app.Activity from) {
        // Pops the next intent the activity started, or null if none is queued; each call consumes
        // one.
        return shadowOf(from).getNextStartedActivity();
    }

    static String fragmentOf(Intent intent) {
        // Sub-page intents name their fragment class in the CLASSFRAMENT extra; only its simple
        // name is returned.
        return ((Class<?>) intent.getSerializableExtra("CLASSFRAMENT")).getSimpleName();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds (answers come from a background thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds, each giving 20 ms of looper time plus a 10 ms real sleep for
        // background answers: at least 3 s of real waiting before the timeout.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    void stop() {
        // PendingAnswers is settled before the backend stops.
        PendingAnswers.settle();
        backend.stop();
    }
}
