/*
 * Runs as a single JUnit method under Robolectric, with the Backend rule starting its local server
 * before the test and stopping it afterwards. Nothing is asserted: progress and the screen's texts
 * are printed to standard output.
 */
package com.renlerio.szsapk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerio.szsapk.ui.main.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the backend stand-in, launches the app as the launcher
 * intent does, lets its timers run until the next screen shows, and reports that screen's texts.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is used so that the first activity starts with the same action and
        // categories as a launch from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Backend stand-in at " + backend.server.url());
        System.out.println("Launched " + splash.getClass().getSimpleName());
        // The first activity moves on by a timer. runUntil advances the looper clock until a start
        // is recorded, and peek leaves that intent in place for the next line to take.
        Backend.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the start, so the next activity is built here from the intent's
        // class name, with the intent passed on.
        Activity shown = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits until the main list holds at least one row, so the printed texts include its
        // contents.
        Backend.runUntil(() -> {
            ListView list = (ListView) shown.findViewById(R.id.szs_main_no_scroll_view);
            return list != null && list.getCount() > 0;
        });
        System.out.println("Screen: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
        print(shown.getWindow().getDecorView(), "  ");
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree. The indent is
     * passed down unchanged, so the output stays flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
