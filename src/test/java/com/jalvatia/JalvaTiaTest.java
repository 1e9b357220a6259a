/*
 * Exercises the JalvaTia ad SDK under Robolectric against a local JalvaServer whose URL goes into
 * a system property. The tests cover start-up, raw and JSON requests, virtual-goods calls, and
 * each ad view: full-screen, floating, inner, event, fixed banner and custom full-screen. start()
 * clears the SDK's static singletons and caches by reflection, makes the phone look on Wi-Fi with
 * network permissions, and puts a host activity on top of the task list. box() creates the SDK and
 * waits for its switch request, and most tests begin with it. Tests drive the main looper through
 * the Backend helpers and check what the SDK sent against the server's recorded requests and
 * queries.
 */
package com.jalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.adlib_android.AdlibTest;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.listener.StringCallback;
import com.jalvatia.model.ResponseParser;
import com.jalvatia.monitor.MonitorManager;
import com.jalvatia.monitor.SwitchStore;
import com.jalvatia.request.FullScreenAdRequest;
import com.jalvatia.request.InfoRequest;
import com.jalvatia.util.PrefStore;
import com.jalvatia.request.EventAdRequest;
import com.jalvatia.request.FixedAdRequest;
import com.jalvatia.view.CustomFullAdView;
import com.jalvatia.view.EventAdView;
import com.jalvatia.view.FixedAdView;
import com.jalvatia.view.FullScreenAdView;
import com.jalvatia.view.InnerAdView;
import com.jalvatia.view.RecommendedButton;
import com.jalvatia.view.RecommendedView;
import com.renlerio.szsapk.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.JalvaServer;

@RunWith(RobolectricTestRunner.class)
public class JalvaTiaTest {
    /**
     * A new server is started per test, and its url() goes into JalvaServer.SETTING. The SDK's
     * requests follow that property, as the 404 case in the request test shows by changing it.
     */
    private JalvaServer server;
    private Application app;
    private Activity host;
    /**
     * Listener callbacks land here in order, as "present", "dismiss" or "failed <code> <message>",
     * so tests can assert on them with contains.
     */
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onPresentScreen() {
            events.add("present");
        }

        @Override
        public void onFailedToReceiveAd(PBException error) {
            events.add("failed " + error.getCode() + " " + error.getMessage());
        }

        @Override
        public void onDismissScreen() {
            events.add("dismiss");
        }
    };

    @Before
    public void start() throws Exception {
        server = new JalvaServer().start();
        System.setProperty(JalvaServer.SETTING, server.url());
        // The SDK's singletons outlive a test.
        ReflectionHelpers.setStaticField(JalvaTia.class, "instance", null);
        // appId and switchRequested are cleared so that getAppID and box() observe this test's
        // start-up rather than an earlier test's result.
        ReflectionHelpers.setStaticField(JalvaTia.class, "appId", "");
        JalvaTia.switchRequested = false;
        ReflectionHelpers.setStaticField(MonitorManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SwitchStore.class, "instance", null);
        // The views throttle reloads by their last request or load time and keep cached HTML or
        // ads. A recent time left over from an earlier test would make a load reuse a cached ad,
        // and the request counts asserted later would be off.
        ReflectionHelpers.setStaticField(FullScreenAdView.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(FullScreenAdView.class, "cachedHtml", null);
        ReflectionHelpers.setStaticField(FullScreenAdView.class, "lastOrientation", -1);
        ReflectionHelpers.setStaticField(CustomFullAdView.class, "lastOrientation", -1);
        for (Class<?> view : new Class<?>[]{EventAdView.class, FixedAdView.class, CustomFullAdView.class})
            ReflectionHelpers.setStaticField(view, "lastLoadTime", 0L);
        ReflectionHelpers.setStaticField(EventAdView.class, "cachedAd", null);
        ReflectionHelpers.setStaticField(FixedAdView.class, "cachedAd", null);
        ReflectionHelpers.setStaticField(CustomFullAdView.class, "cachedHtml", null);
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi and the two permissions satisfy the SDK's start check, and the permission test
        // removes INTERNET to see that check fail.
        AdlibTest.phoneOnWifi();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's activity is the one on top.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = host.getComponentName();
        // The shadow ActivityManager returns this single task, so any top-activity check sees the
        // host's component.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    @After
    public void stop() {
        // Requests may still be running in the background. Waiting before the property is cleared
        // and the server stopped keeps them from failing mid-test or spilling into the next test.
        Backend.awaitBackgroundWork();
        System.clearProperty(JalvaServer.SETTING);
        server.stop();
    }

    /**
     * Creates the SDK for the host and pumps the looper until JalvaTia.switchRequested is true. It
     * then lets the remaining background work finish, so callers see the switch reply already
     * applied.
     */
    private JalvaTia box() throws InterruptedException {
        JalvaTia box = JalvaTia.getInstance(host);
        Backend.runUntil(() -> JalvaTia.switchRequested);
        Backend.awaitBackgroundWork();
        return box;
    }

    @Test
    public void initReadsTheMetaDataAndAppliesTheSwitch() throws Exception {
        JalvaTia box = box();
        assertEquals("szsapk-jalvatia", JalvaTia.getAppID());
        assertEquals("1.0", JalvaTia.getAppVersion());
        assertEquals(60, box.getImpressInterval());
        assertEquals(1, box.getScan());
        // The switch reply is stored in the jalvatia_switch preferences under the key "switch".
        assertTrue(app.getSharedPreferences("jalvatia_switch", 0).getBoolean("switch", false));
        // The first request the server saw must be the switch query, carrying the app ID and
        // version that the SDK reports.
        assertTrue(server.requests.get(0).startsWith("GET /v1/?appid=szsapk-jalvatia&ver=1.0"));
        assertEquals(32, box.getCKID().length());
    }

    @Test
    public void theStartCheckRefusesAnAppWithoutTheNetworkPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        // getInstance runs the permission check synchronously and throws an IllegalStateException
        // naming the missing permission. Reaching the next line would mean the app started without
        // it.
        try {
            JalvaTia.getInstance(host);
            throw new AssertionError("started without the INTERNET permission");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("INTERNET"));
        }
    }

    @Test
    public void jsonAndRawRequestsReachTheirCallbacksAndAnErrorReplyReachesOnReturnError() throws Exception {
        JalvaTia box = box();
        List<Object> results = new ArrayList<>();
        // InfoRequest takes the JSON way, so the parsed count arrives in onReturn.
        box.request(new InfoRequest(), "GET", new RequestListener() {
            @Override
            public void onReturn(ResponseParser parser) {
                results.add(parser.getCount());
            }

            @Override
            public void onRequestFinish(String response) {
            }

            @Override
            public void onRequestError(PBException error) {
                results.add(error);
            }
        });
        // The same FullScreenAdRequest(2) through a StringCallback takes the raw way and delivers
        // the page body as a string.
        box.request(new FullScreenAdRequest(2), "GET", new StringCallback() {
            @Override
            public void onReturn(String response) {
                results.add(response);
            }

            @Override
            public void onReturnError(PBException error) {
                results.add(error);
            }
        });
        // runUntil pumps the main looper until both callbacks have fired, in whichever order the
        // two requests finish.
        Backend.runUntil(() -> results.size() == 2);
        assertTrue(results.contains(1));
        assertTrue(results.stream().anyMatch(r -> r instanceof String && ((String) r).contains("Full-screen ad (portrait)")));

        // The HTML page through the JSON path is not a success reply; a missing page is an HTTP error.
        List<PBException> errors = new ArrayList<>();
        RequestListener failing = new RequestListener() {
            @Override
            public void onRequestFinish(String response) {
            }

            @Override
            public void onRequestError(PBException error) {
                errors.add(error);
            }
        };
        box.request(new FullScreenAdRequest(2), "GET", failing);
        Backend.runUntil(() -> errors.size() == 1);
        // Pointing the setting at a path under /missing makes the next InfoRequest fail with HTTP
        // 404, and that code reaches onRequestError as is. The HTML parsed as JSON above fails
        // with code -1 instead.
        System.setProperty(JalvaServer.SETTING, server.url() + "/missing");
        box.request(new InfoRequest(), "GET", failing);
        Backend.runUntil(() -> errors.size() == 2);
        assertTrue(errors.stream().anyMatch(e -> e.getCode() == -1));
        assertTrue(errors.stream().anyMatch(e -> e.getCode() == 404));
    }

    @Test
    public void getVgAndAnUnpaidPurchase() throws Exception {
        JalvaTia box = box();
        List<String> replies = new ArrayList<>();
        StringCallback callback = new StringCallback() {
            @Override
            public void onReturn(String response) {
                replies.add(response);
            }

            @Override
            public void onReturnError(PBException error) {
                replies.add("error " + error.getCode());
            }
        };
        box.getVG(callback);
        Backend.runUntil(() -> replies.size() == 1);
        assertTrue(replies.get(0).contains("\"coins\""));
        // lastQuery gives the query parameters the server recorded for that path, so the device
        // name and app ID sent with getVG can be checked.
        Map<String, String> query = server.lastQuery("/click/get_vg");
        assertEquals("android,1", query.get("device_name"));
        assertEquals("szsapk-jalvatia", query.get("app_id"));

        // purchaseVG takes a Base64 payload. The test expects the decoded text order=7&user=42 as
        // the body of the spend POST, since each recorded request ends with its body after a
        // space, and expects an unpaid reply.
        box.purchaseVG(Base64.encodeToString("order=7&user=42".getBytes(), Base64.NO_WRAP), callback);
        Backend.runUntil(() -> replies.size() == 2);
        assertTrue(replies.get(1).contains("\"paid\":false"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /click/purchase_vg/spend?") && r.endsWith(" order=7&user=42")));
    }

    @Test
    public void serverModeFillsTheAdSettings() throws Exception {
        JalvaTia box = box();
        // Until server mode is on, the app info stays empty. setServerMode(true) starts the info
        // request whose reply fills the status, the new count and the scale checked below.
        assertTrue(box.getAppInfo().isEmpty());
        box.setServerMode(true);
        Backend.runUntil(() -> !box.getAppInfo().isEmpty());
        assertTrue(box.isServerMode());
        assertEquals(1, box.getAppInfo().getAdStatus());
        assertEquals(3, box.getAppInfo().getNewCount());
        assertEquals(0.8, box.getAppInfo().centerScale(), 0.001);
        assertFalse(box.getAppInfo().isDefaultSize());
        assertEquals("szsapk-jalvatia", server.lastQuery("/mrg/info/").get("app"));
    }

    @Test
    public void theFullScreenAdShowsItsHtmlAndReportsItsClose() throws Exception {
        JalvaTia box = box();
        // A reload timeout of 1 ms is no orientation: the portrait phone asks for a portrait ad.
        FullScreenAdView full = box.setFullAdReloadMode(1, host, listener, true);
        Backend.runUntil(() -> full.getChildCount() > 0);
        // osr=2 is what a portrait request carries, and the landscape case below expects 1.
        assertEquals("2", server.lastQuery("/mrg/full/").get("osr"));
        box.showFullAd(host);
        Backend.settle();
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(events.contains("present"));
        assertTrue(shadowOf(ReflectionHelpers.<android.webkit.WebView>getField(full, "webView")).getLastLoadDataWithBaseURL()
                .data.contains("Full-screen ad (portrait)"));

        android.webkit.WebView page = ReflectionHelpers.getField(full, "webView");
        // The close button hides the ad, sends the click report with st=3 in the background and
        // calls onDismissScreen.
        ReflectionHelpers.<View>getField(full, "closeButton").performClick();
        // Its page may still finish after the close.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        Backend.runUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /mrg/click/?")));
        assertEquals("3", server.lastQuery("/mrg/click/").get("st"));
        assertTrue(events.contains("dismiss"));

        // Another full-screen view loads as the first did; on the activity turned to landscape, one
        // asks for a landscape ad.
        FullScreenAdView second = new FullScreenAdView(host);
        second.setReloadMode(true, 0);
        Backend.runUntil(() -> second.getChildCount() > 0);
        assertTrue(second.getChildCount() > 0);
        // The +land qualifier changes the configuration, so the activity built next is in
        // landscape and its view must ask with osr=1.
        RuntimeEnvironment.setQualifiers("+land");
        new FullScreenAdView(Robolectric.buildActivity(Activity.class).setup().get()).setReloadMode(true, 0);
        Backend.runUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /mrg/full/") && r.contains("osr=1")));
        assertEquals("1", server.lastQuery("/mrg/full/").get("osr"));
        // Built on the application, its back key needs no activity.
        FullScreenAdView plain = new FullScreenAdView(app);
        // Returning true means the back key is consumed, even when the view's context is the
        // Application.
        assertTrue(ReflectionHelpers.<View.OnKeyListener>getField(plain, "keyListener").onKey(plain, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aFullScreenAdSetUpBeforeTheFirstLayoutGetsAWindow() throws Exception {
        // Only create() runs, so the activity has had no layout pass. setFullAdReloadMode must
        // still give the view a positive layout width and height.
        Activity fresh = Robolectric.buildActivity(Activity.class).create().get();
        FullScreenAdView full = box().setFullAdReloadMode(1, fresh, listener, true);
        assertTrue(full.getLayoutParams().width > 0 && full.getLayoutParams().height > 0);
    }

    @Test
    public void theFloatingAdAndTheButtonsBadge() throws Exception {
        JalvaTia box = box();
        box.setRecAdReloadMode(host, listener, true);
        RecommendedView floating = box.showRecommendedAd(host);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // The floating ad loads by URL rather than by HTML, so its WebView's last URL must be the
        // server's /mrg/rec/ page with the app ID.
        assertTrue(shadowOf(ReflectionHelpers.<android.webkit.WebView>getField(floating, "webView")).getLastLoadedUrl().startsWith(server.url() + "/mrg/rec/?app=szsapk-jalvatia"));
        assertTrue(events.contains("present"));
        // With the floating ad open, closing it must report true.
        assertTrue(box.closeRecommendedAd(host));

        RecommendedButton button = new RecommendedButton(host);
        ((FrameLayout) host.findViewById(android.R.id.content)).addView(button);
        // Robolectric's window does not report its visibility to a view added later; the device's does.
        button.dispatchWindowVisibilityChanged(View.VISIBLE);
        // The test waits until badgeCount reaches 3, the same number getNewCount returns in the
        // server-mode test.
        Backend.runUntil(() -> ReflectionHelpers.<Integer>getField(button, "badgeCount") == 3);
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(button, "badgeCount"));
        // A click clears the badge to 0 and disables the button.
        button.performClick();
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(button, "badgeCount"));
        assertFalse(button.isEnabled());
    }

    @Test
    public void theInnerAdShowsOnceADayAndFiveTimesInAll() throws Exception {
        JalvaTia box = box();
        InnerAdView inner = box.showInnerAd(host);
        assertNotNull(inner);
        assertTrue(shadowOf(ReflectionHelpers.<android.webkit.WebView>getField(inner, "webView")).getLastLoadedUrl().startsWith(server.url() + "/mrg/inner/"));
        // A second call on the same day gets null.
        assertNull(box.showInnerAd(host));
        PrefStore store = new PrefStore(host);
        // Setting the stored "time" back to a past date makes each pass a new day, so each pass
        // allows one more showing, numbers 2 through 5.
        for (int shown = 2; shown <= 5; shown++) {
            store.putString("time", "2000-01-01");
            assertNotNull(box.showInnerAd(host));
        }
        // After five showings the total caps it even on a new day, and the stored count stays at
        // 5.
        store.putString("time", "2000-01-01");
        assertNull(box.showInnerAd(host));
        assertEquals(5, store.getInt("count", 0));
    }

    @Test
    public void adsSwitchedOffByTheServersStatus() throws Exception {
        // With adStatus 0 the server reports ads as off. A button click then fails with -600 "ad
        // close", and the full-screen view must stay GONE.
        server.adStatus = 0;
        JalvaTia box = box();
        box.setServerMode(true);
        Backend.runUntil(() -> !box.getAppInfo().isEmpty());
        RecommendedButton button = new RecommendedButton(host);
        button.setAdListener(listener);
        button.performClick();
        assertTrue(events.contains("failed -600 ad close"));

        FullScreenAdView full = box.setFullAdReloadMode(10000, host, listener, true);
        Backend.settle();
        // settle and then awaitBackgroundWork let any load that setFullAdReloadMode started finish
        // before the visibility is checked.
        Backend.awaitBackgroundWork();
        assertEquals(View.GONE, full.getVisibility());
    }

    private FrameLayout content() {
        return (FrameLayout) host.findViewById(android.R.id.content);
    }

    /**
     * Reads a private WebView field of an ad view by name, since the fixed banner keeps two of
     * them.
     */
    private static android.webkit.WebView web(View view, String field) {
        return ReflectionHelpers.getField(view, field);
    }

    @Test
    public void anEventAdShowsIsDismissedAfterItsIntervalAndASecondLoadWithinTheThrottleReusesIt() throws Exception {
        JalvaTia box = box();
        EventAdView event = new EventAdView(host);
        content().addView(event);
        event.setAdListener(listener);
        // With a 30 s display interval, the shown event ad is dismissed once that much main-looper
        // time passes, and idling 31 s below crosses it.
        event.setDisplayInterval(30);
        event.loadAd(new EventAdRequest(host, "level_up"));
        Backend.runUntil(event::isShowing);
        assertTrue(shadowOf(web(event, "webView")).getLastLoadDataWithBaseURL().data.contains("Banner 1"));
        // The event ad request is a POST whose body holds the event name and the 320x50 size.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /mrg/event/?") && r.endsWith(" event=level_up&size=320x50")));
        assertTrue(events.contains("present"));

        // idleFor advances the main looper's clock and runs the dismiss callback without any real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertFalse(event.isShowing());
        assertTrue(events.contains("dismiss"));

        // This load falls within the throttle since lastLoadTime, so it reuses the cached ad, and
        // the server must have seen only one /mrg/event/ request.
        event.loadAd(new EventAdRequest(host, "level_up"));
        Backend.settle();
        assertTrue(event.isShowing());
        assertEquals(1, server.requests.stream().filter(r -> r.contains("/mrg/event/")).count());
    }

    @Test
    public void theFixedBannerShowsAndRefreshesInItsOtherWebView() throws Exception {
        box();
        FixedAdView fixed = new FixedAdView(host);
        content().addView(fixed);
        fixed.setAdListener(listener);
        fixed.loadAd(new FixedAdRequest(host));
        Backend.runUntil(fixed::isShowing);
        android.webkit.WebView first = web(fixed, "webView");
        assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Banner 1"));
        // The test delivers onPageFinished itself, after which the first WebView must be child 0.
        shadowOf(first).getWebViewClient().onPageFinished(first, "about:blank");
        assertEquals(first, fixed.getChildAt(0));
        assertEquals("320x50", server.lastQuery("/mrg/fixed/").get("size"));

        // The refresh after 75 s comes within the throttle: the cached ad goes into the other web view.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(76));
        // The refresh puts the cached ad into secondWebView, and that view's own onPageFinished
        // swaps it in as child 0.
        android.webkit.WebView second = web(fixed, "secondWebView");
        assertNotNull(second);
        shadowOf(second).getWebViewClient().onPageFinished(second, "about:blank");
        assertEquals(second, fixed.getChildAt(0));
        // After destroy, the banner no longer counts as showing.
        fixed.destroy();
        assertFalse(fixed.isShowing());
    }

    @Test
    public void theCustomFullAdShowsLoadsANewAdInItsWebViewClosesAndReports() throws Exception {
        box();
        CustomFullAdView full = new CustomFullAdView(host);
        content().addView(full);
        full.setAdListener(listener);
        full.setReloadMode(true, 2);
        Backend.runUntil(() -> full.getChildCount() > 0);
        // Here show() comes before any onPageFinished and the view is VISIBLE at once. The next
        // test covers a page that finished first.
        full.show();
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(events.contains("present"));
        android.webkit.WebView webView = web(full, "webView");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Full-screen ad (portrait)"));

        // showHtml is private. Calling it with false puts new HTML into the same WebView, which
        // must then hold exactly that data.
        ReflectionHelpers.callInstanceMethod(full, "showHtml", ReflectionHelpers.ClassParameter.from(String.class, "<html>second ad</html>"),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        assertEquals("<html>second ad</html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // The close hides the view at once and calls onDismissScreen. The click report with st=3
        // goes out in the background.
        ReflectionHelpers.<View>getField(full, "closeButton").performClick();
        assertEquals(View.GONE, full.getVisibility());
        assertTrue(events.contains("dismiss"));
        Backend.runUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /mrg/click/?")));
        assertEquals("3", server.lastQuery("/mrg/click/").get("st"));
    }

    @Test
    public void aPreloadedCustomFullAdWaitsForShowAndItsCloseReportsTheTimeOnScreenAndLoadsTheNext() throws Exception {
        box();
        CustomFullAdView full = new CustomFullAdView(host);
        content().addView(full);
        full.setReloadMode(true, 2);
        Backend.runUntil(() -> full.getChildCount() > 0);
        android.webkit.WebView page = web(full, "webView");
        // A page that finishes before show() leaves the preloaded ad INVISIBLE. After show() it
        // stays INVISIBLE until the page reports finished again, and only then becomes VISIBLE.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertEquals(View.INVISIBLE, full.getVisibility());

        full.show();
        Backend.settle();
        assertEquals(View.INVISIBLE, full.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertEquals(View.VISIBLE, full.getVisibility());

        // Sleeping past a second puts at least 1 s on screen, which the duration report's sec must
        // reflect. Resetting lastLoadTime lets the close start a new load past the throttle.
        Thread.sleep(1100);
        ReflectionHelpers.setStaticField(CustomFullAdView.class, "lastLoadTime", 0L);
        ReflectionHelpers.<View>getField(full, "closeButton").performClick();
        // The close must produce the /mrg/duration/ report and a second /mrg/full/ request, whose
        // ad fills the view again.
        Backend.runUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /mrg/duration/?"))
                && server.requests.stream().filter(r -> r.startsWith("GET /mrg/full/")).count() == 2 && full.getChildCount() > 0);
        assertEquals("3", server.lastQuery("/mrg/click/").get("st"));
        int seconds = Integer.parseInt(server.lastQuery("/mrg/duration/").get("sec"));
        assertTrue(seconds >= 1 && seconds < 60);
        android.webkit.WebView next = web(full, "webView");
        // The next ad's page finishes, but the view waits INVISIBLE for another show().
        shadowOf(next).getWebViewClient().onPageFinished(next, "about:blank");
        assertEquals(View.INVISIBLE, full.getVisibility());
    }

    @Test
    public void anAdMobSourceAdGoesThroughTheAdMobStandIn() throws Exception {
        // With adSource 1 the server's reply names another ad source. The SDK then reports this ID
        // from getAdMobID, and the event ad's first child is a com.google.ads.AdView rather than a
        // WebView.
        server.adSource = 1;
        JalvaTia box = box();
        assertEquals("a15000000000szs", box.getAdMobID());
        EventAdView event = new EventAdView(host);
        content().addView(event);
        event.setAdListener(listener);
        event.loadAd(new EventAdRequest(host, "level_up"));
        Backend.runUntil(() -> events.contains("present"));
        assertTrue(event.getChildAt(0) instanceof com.google.ads.AdView);
        assertEquals(View.VISIBLE, event.getVisibility());
    }
}
