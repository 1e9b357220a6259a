/*
 * Checks the launch path through SplashActivity. The first test starts it with the package's
 * launcher intent and expects several results: MainActivity is opened and the splash finishes, the
 * stored ad index moves to 1, an image under the second ad's path reaches the image loader's
 * memory cache, and the server list gets loaded. The second test turns the start ad off and
 * presses back at once. It then destroys the activity and advances the main looper past two
 * seconds to show that nothing gets started.
 */
package com.renlerio.szsapk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mivezo.lib.utils.SharedDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.AppApplication;
import com.renlerio.szsapk.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void launcherIntentReachesMainActivityAfterTheNextStartAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        Backend.runUntil(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // ad_index reads 0 when unset, so 1 here means the launch advanced it by exactly one.
        assertEquals(1, SharedDataUtils.getInstance().sharesPre.getInt("ad_index", 0));
        boolean secondAdShown = false;
        // Any memory-cache key under the second ad's folder counts, since only the path prefix is
        // known to the test.
        for (String key : ImageLoader.getInstance().getMemoryCache().keys())
            secondAdShown |= key.startsWith(backend.server.url() + "/images/ad/2/");
        assertTrue(secondAdShown);
        // The game-server list for the server picker is loaded at start.
        Backend.runUntil(() -> SharedDataUtils.getInstance().getAllServers() != null);
        assertTrue(SharedDataUtils.getInstance().getAllServers().contains("艾欧尼亚"));
    }

    @Test
    public void withoutTheStartAdBackWithinTwoSecondsOpensNothing() throws Exception {
        // START_AD.show is a static flag, so the finally block restores it and later tests still
        // see the ad.
        AppApplication.ADEnum.START_AD.show = false;
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            controller.get().onBackPressed();
            // The activity is paused, stopped and destroyed before the looper is advanced, so the
            // check covers delayed work left behind by back and destroy.
            controller.pause().stop().destroy();
            // Advancing three seconds runs every task the main looper had scheduled within that
            // span, which passes the two-second mark.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        } finally {
            AppApplication.ADEnum.START_AD.show = true;
        }
    }
}
