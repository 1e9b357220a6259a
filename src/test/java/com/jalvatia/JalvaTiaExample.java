package com.jalvatia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ads.adlib_android.AdlibTest;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.request.EventAdRequest;
import com.jalvatia.request.FixedAdRequest;
import com.jalvatia.view.EventAdView;
import com.jalvatia.view.FixedAdView;
import com.jalvatia.view.FullScreenAdView;
import com.jalvatia.view.RecommendedView;
import com.renlerio.szsapk.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.JalvaServer;

/**
 * The README's example of the ad SDK com.jalvatia: a host app's activity that initialises
 * JalvaTia and shows the full-screen and the floating ads, an event ad and a fixed banner, against
 * the ad stand-in. Its name keeps
 * it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvaTiaExample {

    public static class HostActivity extends Activity implements AdListener {
        JalvaTia jalvaTia;
        FullScreenAdView fullAd;
        EventAdView eventAd;
        FixedAdView fixedAd;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            jalvaTia = JalvaTia.getInstance(this);
            jalvaTia.setServerMode(true);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            eventAd = new EventAdView(this);
            eventAd.setAdListener(this);
            layout.addView(eventAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            fixedAd = new FixedAdView(this);
            fixedAd.setAdListener(this);
            layout.addView(fixedAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            setContentView(layout);
            // JalvaTia sizes the ads' windows from the content view, so they are set up after its first layout.
            layout.post(() -> {
                fullAd = jalvaTia.setFullAdReloadMode(10000, this, this, true);
                jalvaTia.setRecAdReloadMode(this, this, false);
            });
        }

        @Override
        public void onPresentScreen() {
            System.out.println("Ad shown");
        }

        @Override
        public void onFailedToReceiveAd(PBException error) {
            System.out.println("No ad: " + error.getCode() + " " + error.getMessage());
        }

        @Override
        public void onDismissScreen() {
            System.out.println("Ad closed");
        }
    }

    @Test
    public void run() throws Exception {
        JalvaServer server = new JalvaServer().start();
        System.setProperty(JalvaServer.SETTING, server.url());
        AdlibTest.phoneOnWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Backend.runUntil(() -> host.fullAd != null && host.fullAd.getChildCount() > 0 && !host.jalvaTia.getAppInfo().isEmpty());
        System.out.println("Ad stand-in at " + server.url() + ", SDK " + JalvaTia.getSDKVersion() + ", app "
                + JalvaTia.getAppID() + ", ads on: " + host.jalvaTia.getAppInfo().getAdStatus());
        host.jalvaTia.showFullAd(host);
        Backend.settle();
        System.out.println("Full-screen ad visible: " + (host.fullAd.getVisibility() == View.VISIBLE) + ", window "
                + host.fullAd.getWidth() + "x" + host.fullAd.getHeight());
        host.jalvaTia.closeFullAd(host);
        RecommendedView floating = host.jalvaTia.showRecommendedAd(host);
        Backend.settle();
        System.out.println("Floating ad visible: " + (floating.getVisibility() == View.VISIBLE) + ", window "
                + floating.getWidth() + "x" + floating.getHeight());
        host.jalvaTia.closeRecommendedAd(host);
        // The host's activity is on top, as the SDK checks before it asks for an event or fixed ad.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = host.getComponentName();
        shadowOf((android.app.ActivityManager) host.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        host.eventAd.loadAd(new EventAdRequest(host, "level_up"));
        host.fixedAd.loadAd(new FixedAdRequest(host));
        Backend.runUntil(() -> host.eventAd.isShowing() && host.fixedAd.isShowing());
        // A device's WebView tells the fixed banner that its page finished, and only then does the
        // banner add the web view; Robolectric's never does, so the example gives that callback.
        android.webkit.WebView banner = org.robolectric.util.ReflectionHelpers.getField(host.fixedAd, "webView");
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "about:blank");
        Backend.settle();
        System.out.println("Event ad showing: " + host.eventAd.isShowing() + ", " + host.eventAd.getWidth() + "x"
                + host.eventAd.getHeight() + "; fixed banner showing: " + host.fixedAd.isShowing() + ", "
                + host.fixedAd.getWidth() + "x" + host.fixedAd.getHeight());
        Backend.awaitBackgroundWork();
        System.out.println("Requests received: " + server.requests.size());
        server.stop();
    }
}
