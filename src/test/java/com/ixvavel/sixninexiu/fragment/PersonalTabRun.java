package com.ixvavel.sixninexiu.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

import standin.BackendStandIn;

/** The shop and recharge tests' way in: the stand-in up, its buyer logged in, the app started (SplashActivity), tab 4 "我的" shown. */
public class PersonalTabRun {
    public final BackendStandIn backend;
    public final MainTabActivity main;

    public PersonalTabRun() throws Exception {
        // The double-click guard's last tap is static and outlives an earlier test's clock.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        InputStream in = PersonalTabRun.class.getResourceAsStream("/standin/shop.json");
        backend = new BackendStandIn(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).start();
        UserBase me = new Gson().fromJson("{uid:1001,accountid:'1001',nickname:'买家',token:'tok-buyer',money:600000}",
                UserBase.class);
        NineShowApplication.getManager().saveUserInfo(me);
        NineShowApplication.getManager().setLogin(true);
        main = Robolectric.buildActivity(MainTabActivity.class, PersonalRun.fromSplash()).setup().get();
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
        idle();
    }

    /** Clicks a view of the page and starts the activity it asked for, as the system would. */
    public <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        T page = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return page;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive from a background thread). */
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

    /** A parameter of the last request to this path, as the stand-in received it. */
    public String param(String path, String name) {
        Matcher m = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(String.valueOf(backend.lastRequest(path)));
        return m.find() ? m.group(1) : null;
    }

    public void stop() {
        PendingAnswers.settle();
        backend.stop();
        NineShowApplication.getManager().setLogin(false);
        NineShowApplication.getManager().saveUserInfo(null);
    }
}
