/*
 * Stand-in for the kyview banner ad service (com.kyview.AdViewLayout), which cannot be had here:
 * a plain banner view that shows where the ad goes.
 */
package com.kyview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdViewLayout extends TextView {

    public AdViewLayout(Activity activity, String key) {
        super(activity);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
