/*
 * Drives MainActivity under Robolectric against the Backend rule's local server. start builds the
 * activity and runs the looper until the banner JSON and hot words are stored in SharedDataUtils,
 * so later assertions see the start-up data. The tests cover the saved values, the post and
 * own-space actions, and the update dialog, which appears only when the server reports a newer
 * version. They also cover the two installer launches after downloading on Wi-Fi, and the version
 * label on the more page.
 */
package com.renlerio.szsapk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivezo.lib.R;
import com.mivezo.lib.utils.SharedDataUtils;
import com.mivezo.lib.utils.UpdateDialog;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.enummanager.SharedDataEnum;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.ui.user.UserCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The condition only checks that the values exist. A second call in the same test therefore
     * returns after a single idle, and anything that arrives later needs its own wait, as in the
     * update tests.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedDataUtils prefs = SharedDataUtils.getInstance();
        Backend.runUntil(() -> prefs.sharesPre.contains(SharedDataEnum.XXS_Note_Banner.name())
                && prefs.getHotKeyList() != null);
        return main;
    }

    @Test
    public void savesTheBannersAndHotWordsAndOpensANewPost() throws Exception {
        MainActivity main = start();
        String banners = SharedDataUtils.getInstance().sharesPre.getString(SharedDataEnum.XXS_Note_Banner.name(), null);
        assertTrue(banners.startsWith("[{\"type\":0"));
        assertEquals(Arrays.asList("盖伦", "提莫", "亚索", "五杀", "排位"), SharedDataUtils.getInstance().getHotKeyList());

        // A RoboMenuItem carrying the post id is handed to the activity as the selected item. The
        // resulting intent has no TYPE extra.
        main.onOptionsItemSelected(new RoboMenuItem(com.renlerio.szsapk.R.id.menu_post));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertNull(post.getSerializableExtra("TYPE"));
    }

    @Test
    public void myItemInTheActionBarOpensTheOwnSpace() throws Exception {
        MainActivity main = start();
        // Looked up from the decor view because the action-bar item lies outside the content view.
        View mine = main.getWindow().getDecorView().findViewById(com.renlerio.szsapk.R.id.menu_my_space);
        assertEquals("我的", ((TextView) mine).getText().toString());
        mine.performClick();
        Intent space = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), space.getComponent().getClassName());
        UserCenterActivity out = Robolectric.buildActivity(UserCenterActivity.class, space).setup().get();
        // The Backend rule clears UserManager before each test, so no one is logged in and the
        // login panel is expected to show.
        assertTrue(out.findViewById(com.renlerio.szsapk.R.id.user_space_login_root_rl).isShown());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() throws Exception {
        MainActivity same = start();
        // With the server's initial version, no fragment is added under the update tag.
        assertNull(same.getSupportFragmentManager().findFragmentByTag("update"));

        // Raised after the first activity has already checked, so a second activity is started to
        // request the newer version.
        backend.server.latestVersion = 2;
        MainActivity newer = start();
        // The dialog arrives after start's condition is already met, so it needs a wait of its
        // own.
        Backend.runUntil(() -> newer.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialog dialog = (UpdateDialog) newer.getSupportFragmentManager().findFragmentByTag("update");
        assertNotNull(dialog);
        TextView info = (TextView) dialog.getView().findViewById(R.id.base_update_info_tv);
        assertTrue(info.getText().toString().startsWith("版本 2"));
    }

    @Test
    public void onWifiTheUpdateAlsoDownloadsTheLolHelperAndBothReachTheInstaller() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before start. On it, the extra download checkbox
        // asserted below is expected to be checked.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        backend.server.latestVersion = 2;
        MainActivity main = start();
        Backend.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialog dialog = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("update");
        // The title is looked up in the Dialog's own window, not in the fragment's view.
        TextView title = (TextView) dialog.getDialog().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals("发现新版本", title.getText().toString());
        assertTrue(((CheckBox) dialog.getView().findViewById(R.id.base_update_xs_lol_cb)).isChecked());

        // With the extra box checked, starting the update should download two files, each ending
        // in an installer intent.
        dialog.getView().findViewById(R.id.base_update_start_btn).performClick();
        List<Intent> installs = new ArrayList<>();
        Backend.runUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so every pass drains all
            // launches recorded so far into installs.
            for (Intent install; (install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                installs.add(install);
            return installs.size() == 2;
        });
        List<String> apks = new ArrayList<>();
        for (Intent install : installs) {
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Each install points at a downloaded file. As the expected values show, the server
            // fills a file with text naming the path it was requested from.
            apks.add(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        }
        // Sorted because the two downloads may finish in either order.
        Collections.sort(apks);
        assertEquals(Arrays.asList("APK /client/lol.apk", "APK /client/szsapk-2.apk"), apks);
    }

    @Test
    public void morePageShowsTheVersion() throws Exception {
        MainActivity main = start();
        ((ViewPager) main.findViewById(com.renlerio.szsapk.R.id.main_vp)).setCurrentItem(3);
        // setCurrentItem(3) brings the more page into the pager, so its version label can be found
        // from the activity.
        TextView version = (TextView) main.findViewById(com.renlerio.szsapk.R.id.more_verTV);
        assertEquals("当前版本：1.0", version.getText().toString());
    }
}
