package com.ads.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renlerio.szsapk.Backend;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AdlibTest {
    private AdServer server;
    private Activity host;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new AdServer().start();
        System.setProperty(AdServer.SETTING, server.url());
        // The SDK keeps its queue, shown ad and listener in statics, which outlive a test.
        while (AdQueue.size() > 0)
            AdQueue.dequeue();
        AdView.bufferedAd = null;
        AdViewFull.lastRequestMillis = 0;
        AdViewFull.progressDialog = null;
        phoneOnWifi();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.listener = new AdListenerEx() {
            @Override
            public void OnAcceptAd(int adId) {
                events.add("accept " + adId);
            }

            @Override
            public void OnConnectFailed(String message) {
                events.add("failed " + message);
            }
        };
    }

    @After
    public void stop() {
        Backend.awaitBackgroundWork();
        AdUtils.listener = null;
        System.clearProperty(AdServer.SETTING);
        server.stop();
    }

    /** A phone with an IMEI, on Wi-Fi, whose user has granted the SDK's permissions. */
    public static void phoneOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    private AdView banner() throws InterruptedException {
        AdView banner = new AdView(host, 1001, AdView.TRANSITION_LEFT_PUSH);
        host.setContentView(banner);
        Backend.runUntil(() -> banner.getChildCount() > 0);
        return banner;
    }

    private static WebAd shown(AdView banner) {
        return (WebAd) banner.getCurrentView();
    }

    @Test
    public void theBannerShowsTheAdsInTurnAndReportsTheOneThatLeaves() throws Exception {
        AdView banner = banner();
        assertEquals(1, shown(banner).getAd().getAdId());
        assertEquals(server.url() + "/creative/1.html", shadowOf(shown(banner)).getLastLoadedUrl());
        assertEquals("1", server.adRequests.get(0).get("adtype"));
        assertEquals("szsapk", server.adRequests.get(0).get("chal"));
        assertTrue(server.fees.isEmpty());

        Backend.runUntil(() -> shown(banner).getAd().getAdId() == 2 && !server.fees.isEmpty());
        assertEquals(2, shown(banner).getAd().getAdId());
        assertTrue(server.fees.get(0), server.fees.get(0).startsWith("/fee/Fee.aspx?adid=1&flag=0&actionflag=2&cid="));
        assertTrue(events.containsAll(java.util.Arrays.asList("accept 1", "accept 2")));
    }

    @Test
    public void theFullScreenAdLoadsRefusesASecondRequestWithin10sAndReportsItsClose() throws Exception {
        AdViewFull full = new AdViewFull(host);
        List<Integer> clicks = new ArrayList<>();
        full.setOnClickAdListener(clicks::add);
        full.GetFullAd();
        Backend.runUntil(() -> full.getVisibility() == View.VISIBLE);
        assertTrue(AdViewFull.progressDialog.isShowing());
        String page = server.url() + "/creative/3.html";
        assertEquals(page, shadowOf(full.fullAd).getLastLoadedUrl());
        assertEquals("2", server.adRequests.get(0).get("adtype"));

        // The page loads (twice: a reload must not bill the display again).
        shadowOf(full.fullAd).getWebViewClient().onPageFinished(full.fullAd, page);
        shadowOf(full.fullAd).getWebViewClient().onPageFinished(full.fullAd, page);
        assertFalse(AdViewFull.progressDialog.isShowing());
        Backend.runUntil(() -> !server.fees.isEmpty());
        Backend.awaitBackgroundWork();
        assertEquals(1, server.fees.size());
        assertTrue(server.fees.get(0).startsWith("/fee/Fee.aspx?adid=3&flag=0&actionflag=2"));

        full.GetFullAd();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在准备广告，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains("failed the ad is requesting!"));
        assertEquals(1, server.adRequests.size());

        full.getChildAt(1).performClick();
        full.requestFocus();
        assertTrue(full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, clicks.size());
        full.DismissAd();
        assertEquals(View.GONE, full.getVisibility());

        // With no listener the close button closes the ad; one from a layout goes where its
        // inflater puts it.
        AdViewFull plain = new AdViewFull(host);
        plain.setVisibility(View.VISIBLE);
        plain.getChildAt(1).performClick();
        assertEquals(View.GONE, plain.getVisibility());
        FrameLayout holder = new FrameLayout(host);
        holder.addView(new AdViewFull(host, Robolectric.buildAttributeSet().build()));
        assertEquals(1, holder.getChildCount());
    }

    @Test
    public void anIndentedAdReplyParsesAndALongDeviceIdHashes() {
        AdData ad = AdHeadParser.parseAdHead("<adContent>\n  <adid>3</adid>\n  <showtime>5</showtime>\n</adContent>");
        assertEquals(3, ad.getAdId());
        assertEquals(5, ad.getShowTime());
        // Six equal chunks of a 48-character id cancel out.
        assertEquals(0, AdUtils.checksum("12345678".repeat(6)));
    }

    @Test
    public void thePopupShowsOnceItsParentShowsAndCloses() throws Exception {
        FrameLayout parent = new FrameLayout(host);
        parent.setVisibility(View.GONE);
        host.setContentView(parent);
        SuspensionAdView popup = new SuspensionAdView(host, parent, 0, 100);
        popup.show();
        Thread.sleep(1700);
        Backend.settle();
        assertFalse(popup.isShowing());

        parent.setVisibility(View.VISIBLE);
        Backend.runUntil(popup::isShowing);
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() instanceof AdView);
        popup.close();
        assertFalse(popup.isShowing());

        // A host app without the SDK's meta-data can still build the popup.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = null;
        new SuspensionAdView(host, parent, 0, 100);
    }

    @Test
    public void aClickOpensTheBrowserWhichSendsTheClickFeeOnce() throws Exception {
        WebAd ad = shown(banner());
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=1&action=browse&flag=1"));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(AdBrowseActivity.class.getName(), open.getComponent().getClassName());

        AdBrowseActivity browser = Robolectric.buildActivity(AdBrowseActivity.class, open).setup().get();
        String landing = shadowOf(browser.webView).getLastLoadedUrl();
        assertTrue(landing, landing.startsWith(server.url() + "/landing/1.html?cid=") && !landing.contains("{cid}"));
        shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 100);
        shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 100);
        assertEquals(100, browser.progressBar.getProgress());
        Backend.runUntil(() -> !server.fees.isEmpty());
        Backend.awaitBackgroundWork();
        assertEquals(1, server.fees.size());
        assertTrue(server.fees.get(0).startsWith("/fee/Fee.aspx?adid=1&flag=1&actionflag=2"));

        shadowOf(browser.webView).getWebViewClient().onPageStarted(browser.webView, server.url() + "/landing/2.html", null);
        assertEquals(server.url() + "/landing/2.html", browser.urlText.getText().toString());
        browser.urlText.setText("127.0.0.1/landing/3.html");
        browser.urlText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1/landing/3.html", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void aDownloadWritesItsFileAndStartsTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdBrowseActivity browser = Robolectric.buildActivity(AdBrowseActivity.class,
                new Intent().putExtra("browseUrl", server.url() + "/landing/1.html")).setup().get();
        String apk = server.url() + "/apk/com.example.lanegame.apk";
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 4096);
        Application app = RuntimeEnvironment.getApplication();
        Backend.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals("com.example.lanegame.apk", file.getName());
        assertEquals(4096, file.length());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof ApkInstallBroadcastreceiver));

        // A package that the server does not have is not installed.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(server.url() + "/apk/missing", "", "", "application/vnd.android.package-archive", 0);
        Backend.settle();
        Backend.awaitBackgroundWork();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anInstallReportPaysTheRecordedInstallAndDeletesItsRow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdView banner = banner();
        Backend.runUntil(() -> shown(banner).getAd().getAdId() == 2);
        WebAd ad = shown(banner);
        Backend.awaitBackgroundWork();
        server.fees.clear();
        ad.getSettings();
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=2&action=download&flag=1");
        Application app = RuntimeEnvironment.getApplication();
        Backend.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null && server.fees.size() == 1);
        assertTrue(server.fees.get(0).startsWith("/fee/Fee.aspx?adid=2&flag=1&actionflag=2"));
        InstallSoftDao store = new InstallSoftDao(app);
        assertEquals(2, store.findByPackageName("com.example.lanegame").getAdid());

        // The game installs; it has a launcher activity.
        ComponentName game = new ComponentName("com.example.lanegame", "com.example.lanegame.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.lanegame")));
        Backend.runUntil(() -> server.fees.size() == 2);
        Backend.awaitBackgroundWork();
        assertTrue(server.fees.get(1).startsWith("/fee/Fee.aspx?adid=2&flag=2&actionflag=2"));
        assertNull(store.findByPackageName("com.example.lanegame"));
    }

    @Test
    public void aBadReplyEndsTheLoadingDialogAndTheBannerTriesAgain() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        System.setProperty(AdServer.SETTING, "http://127.0.0.1:" + bad.getAddress().getPort());
        try {
            AdViewFull full = new AdViewFull(host);
            full.GetFullAd();
            Backend.runUntil(() -> AdViewFull.progressDialog != null && !AdViewFull.progressDialog.isShowing());
            assertFalse(AdViewFull.progressDialog.isShowing());
            assertEquals(View.GONE, full.getVisibility());

            AdView banner = new AdView(host, 1001, AdView.TRANSITION_FADE);
            host.setContentView(banner);
            Backend.settle();
            assertEquals(0, banner.getChildCount());
            System.setProperty(AdServer.SETTING, server.url());
            Backend.runUntil(() -> banner.getChildCount() > 0);
            assertEquals(1, shown(banner).getAd().getAdId());
        } finally {
            bad.stop(0);
        }
    }
}
