package com.ads.adlib_android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlerio.szsapk.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AdServer;

/**
 * The README's example of the ad SDK: a host app's activity with a banner (AdView), a full-screen
 * ad (AdViewFull) that its close button dismisses, and a popup banner (SuspensionAdView), against
 * the ad stand-in. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AdlibExample {

    public static class HostActivity extends Activity {
        AdView banner;
        AdViewFull full;
        FrameLayout content;
        SuspensionAdView popup;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            banner = new AdView(this, 1001, AdView.RONDAM_ANIMATION);
            layout.addView(banner);
            content = new FrameLayout(this);
            layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(layout);
            full = new AdViewFull(this);
            full.setOnClickAdListener(viewId -> full.DismissAd());
            full.GetFullAd();
        }

        /** The SDK's ad views share one request thread: the popup, opened last, takes the ads over. */
        void openPopup() {
            popup = new SuspensionAdView(this, content, 0, 200);
            popup.show();
        }
    }

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer().start();
        System.setProperty(AdServer.SETTING, server.url());
        AdlibTest.phoneOnWifi();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Backend.runUntil(() -> host.banner.getChildCount() > 0 && host.full.getVisibility() == 0);
        System.out.println("Ad stand-in at " + server.url() + ", SDK " + host.full.getVersion());
        System.out.println("Banner shows ad " + ((WebAd) host.banner.getCurrentView()).getAd().getAdId());
        System.out.println("Full-screen ad " + host.full.fullAd.getAd().getAdId() + " shown: " + host.full.isShown());
        host.full.getChildAt(1).performClick();
        System.out.println("Close tapped; full-screen ad shown: " + host.full.isShown());
        Backend.runUntil(() -> ((WebAd) host.banner.getCurrentView()).getAd().getAdId() == 2);
        System.out.println("Banner turns to ad " + ((WebAd) host.banner.getCurrentView()).getAd().getAdId()
                + "; display reports received: " + server.fees);
        host.openPopup();
        Backend.runUntil(host.popup::isShowing);
        System.out.println("Popup banner showing: " + host.popup.isShowing());
        host.popup.close();
        Backend.awaitBackgroundWork();
        server.stop();
    }
}
