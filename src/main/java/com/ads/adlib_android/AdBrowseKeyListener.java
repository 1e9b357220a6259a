/*
 * Lets the Enter key in the browser's address field load whatever address was typed there.
 */
package com.ads.adlib_android;

import android.view.KeyEvent;
import android.view.View;

final class AdBrowseKeyListener implements android.view.View.OnKeyListener {
    final AdBrowseActivity activity;

    AdBrowseKeyListener(AdBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter opens the typed address once, as the key goes down
        boolean enter = keyCode == KeyEvent.KEYCODE_ENTER;
        if (enter && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.openUrl(activity.urlText.getText().toString());
        }
        // Both the down and the up event of Enter are consumed, so the field never handles Enter
        // itself; other keys return false and pass through.
        return enter;
    }
}
