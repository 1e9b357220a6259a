package com.renlerio.szsapk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivezo.lib.R;
import com.mivezo.lib.utils.SharedDataUtils;
import com.mivezo.lib.utils.UpdateDialog;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.enummanager.SharedDataEnum;
import com.renlerio.szsapk.ui.more.PostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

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

        main.onOptionsItemSelected(new RoboMenuItem(com.renlerio.szsapk.R.id.menu_post));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertNull(post.getSerializableExtra("TYPE"));
    }

    @Test
    public void updateDialogOnlyForANewerVersion() throws Exception {
        MainActivity same = start();
        assertNull(same.getSupportFragmentManager().findFragmentByTag("update"));

        backend.server.latestVersion = 2;
        MainActivity newer = start();
        Backend.runUntil(() -> newer.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialog dialog = (UpdateDialog) newer.getSupportFragmentManager().findFragmentByTag("update");
        assertNotNull(dialog);
        TextView info = (TextView) dialog.getView().findViewById(R.id.base_update_info_tv);
        assertTrue(info.getText().toString().startsWith("版本 2"));
    }

    @Test
    public void morePageShowsTheVersion() throws Exception {
        MainActivity main = start();
        ((ViewPager) main.findViewById(com.renlerio.szsapk.R.id.main_vp)).setCurrentItem(3);
        TextView version = (TextView) main.findViewById(com.renlerio.szsapk.R.id.more_verTV);
        assertEquals("当前版本：1.0", version.getText().toString());
    }
}
