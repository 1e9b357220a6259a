/*
 * Builds BaseFragmentActivity under Robolectric and checks two things: that every content layout
 * gets a bottom ad area, and that the progress dialog fragment shows its message and can be
 * dismissed. setUp initialises the UI manager singleton with the application before the activity
 * is built. tearDown clears the shared VIP flag, so the VIP case cannot affect later tests.
 */
package com.mivezo.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kyview.AdViewLayout;
import com.mivezo.lib.R;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.manager.BaseUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {
    private BaseFragmentActivity activity;

    @Before
    public void setUp() {
        BaseUIManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().isVip = false;
    }

    /**
     * The container that setContentView fills around the layout. Tests count its children to tell
     * whether an ad view was placed there.
     */
    private ViewGroup adArea() {
        return (ViewGroup) activity.findViewById(R.id.base_layout_bottom_ad_rl);
    }

    @Test
    public void adAreaShowsUnlessTheUserIsVipOrTheScreenSwitchesItOff() {
        activity.setContentView(R.layout.base_progress_dialog_fragment);
        assertNotNull(activity.findViewById(R.id.base_progress_text_tv));
        // With the one-argument call the inner layout is present, and exactly one AdViewLayout
        // child is added to the ad area.
        assertEquals(1, adArea().getChildCount());
        assertTrue(adArea().getChildAt(0) instanceof AdViewLayout);

        // Passing false switches the ad off for this screen, so the area is left empty.
        activity.setContentView(R.layout.base_progress_dialog_fragment, false);
        assertEquals(0, adArea().getChildCount());

        // Once isVip is set, even the default call leaves the area empty, while the content layout
        // still inflates.
        AppConfig.getInstance().isVip = true;
        activity.setContentView(R.layout.base_progress_dialog_fragment);
        assertEquals(0, adArea().getChildCount());
        assertNotNull(activity.findViewById(R.id.base_progress_text_tv));
    }

    @Test
    public void progressDialogShowsItsMessageAndDismisses() {
        DialogFragment dialog = activity.getProgressDialog("正在登录");
        dialog.show(activity.getSupportFragmentManager(), "loading");
        // show commits the fragment transaction asynchronously, so the main looper is idled to
        // make the dialog and its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isVisible());
        TextView text = (TextView) dialog.getView().findViewById(R.id.base_progress_text_tv);
        assertEquals("正在登录", text.getText().toString());

        // dismissProgress is expected to remove this same fragment. After idling, the tag lookup
        // returns null.
        activity.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isVisible());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
