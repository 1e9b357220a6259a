package com.ads.adlib_android;

import android.view.KeyEvent;
import android.view.View;

final class AdBrowseKeyListener implements android.view.View.OnKeyListener {
    final AdBrowseActivity activity;

    AdBrowseKeyListener(AdBrowseActivity activitybrowse) {
        activity = activitybrowse;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyevent) {
        // 66 is the Enter key: open the typed address once, as the key goes down
        boolean flag = i == 66;
        if (flag && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            String s = activity.urlText.getText().toString();
            activity.openUrl(s);
        }
        // Only the Enter key is consumed; every other key falls through to default handling.
        return flag;
    }
}
