package com.ixvavel.sixninexiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavel.sixninexiu.activity.SplashActivity;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;
import com.ixvavel.sixninexiu.login.LoginRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendStandIn;

/**
 * The start command (not a test; run it with {@code mvn -B test -Dtest=StartApp}): starts the backend
 * stand-in with stubs/data/sample.json and runs SplashActivity under Robolectric, then each screen it
 * opens in turn, and leaves a picture of every screen reached in target/start-N-Name.png.
 * With {@code -Dstart.user=liuxiu} (a user of sample.json) that user has logged in before, so the
 * start reaches the main tabs; without it the user is new and the start reaches the login entry.
 * Either way an earlier start has cached the splash ad, so the splash shows its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final String DATA = "stubs/data/sample.json";

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.fromFile(DATA).start();
        try {
            String user = System.getProperty("start.user", "");
            if (!user.isEmpty()) {
                logIn(user);
            }
            cacheSplashAd();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
            for (int screen = 1; intent != null && screen <= 4; screen++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle(false);
                shoot(activity, "target/start-" + screen + "-" + type.getSimpleName() + ".png");
                settle(true);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    /** The user's earlier login: account and password from the data file, through the app's own request. */
    private static void logIn(String name) throws Exception {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        String password = null;
        for (JsonElement e : root.getAsJsonArray("users")) {
            if (name.equals(e.getAsJsonObject().get("username").getAsString())) {
                password = e.getAsJsonObject().get("password").getAsString();
            }
        }
        if (password == null) {
            throw new IllegalArgumentException("start.user " + name + " is not a user of " + DATA);
        }
        final String[] result = new String[1];
        LoginRequest.login(name, password, new LoginRequest.LoginCallback() {
            public void success(Object t) {
                result[0] = "ok";
            }

            public void error(int code) {
                result[0] = "code " + code;
            }

            public void neterror(int errorCode, String error) {
                result[0] = error;
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!"ok".equals(result[0])) {
            throw new IllegalStateException("login of " + name + " failed: " + result[0]);
        }
    }

    /** An earlier start fetched the splash ad and its picture, which this start then shows. */
    private static void cacheSplashAd() throws InterruptedException {
        AdvertiseMentManager.getInstance().requestAdvertiseMent();
        for (int i = 0; i < 200 && AdvertiseMentManager.getInstance().getAdvertiseMentBitmap() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the HTTP answers arrive; with advance, also lets timers (the splash countdown) run. */
    private static void settle(boolean advance) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            if (advance) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }

    private static void shoot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("StartApp: reached " + activity.getClass().getSimpleName() + ", picture " + file.getAbsolutePath());
    }
}
