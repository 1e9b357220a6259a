package com.renlerio.szsapk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlerio.szsapk.Utils.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.request.HttpRequest;
import com.mivezo.lib.utils.SharedDataUtils;
import com.renlerio.szsapk.manage.UserManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in on a free loopback port and points the app's setting at it. */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws IOException {
        // Robolectric's own animation runner replays the More page's endlessly repeating arrow
        // animation without end; real view animations only run as views are drawn.
        ShadowView.setUseRealViewAnimations(true);
        // The app's singletons outlive a test; each test starts from the fresh application's data.
        SharedDataUtils.instance = null;
        SharedDataUtils.getInstance().init(RuntimeEnvironment.getApplication());
        UserManager.userManager = null;
        com.mivezo.lib.manager.AppConfig.getInstance().isVip = false;
        server = new BackendServer().start();
        System.setProperty(HttpUtils.SERVER_SETTING, server.url());
    }

    @Override
    protected void after() {
        awaitBackgroundWork();
        System.clearProperty(HttpUtils.SERVER_SETTING);
        server.stop();
    }

    /**
     * Requests, uploads and image loads still under way would post to the main looper after
     * Robolectric has torn the test down, and run there while the next test is being set up; they
     * end here first, for at most 10 s, their replies handled on this test's main looper.
     */
    public static void awaitBackgroundWork() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                    && java.util.Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.renlerio.")
                    || frame.getClassName().startsWith("com.mivezo.") || frame.getClassName().startsWith("com.ads.") || frame.getClassName().startsWith("com.jalvatia.") || frame.getClassName().startsWith("com.android.volley.toolbox.")
                    || frame.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")))) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the given player through the login endpoint, keeping the session as the app does. */
    public void login(String username) {
        String reply = new HttpRequest().start(0, HttpUtils.initSDKURL("login?", new java.util.HashMap<String, String>() {{
            put("username", username);
            put("password", "123456");
        }}), null);
        UserInfo user = new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("root"), UserInfo.class);
        UserManager.getInstance().pareseUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    /** The request threads of all live Volley queues. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Lets the main looper's clock and the background threads run for half a second. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run until the condition holds, for at most 15 s of real time. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
