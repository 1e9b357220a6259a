/*
 * Stand-in for the Baidu Frontia WeChat share callback activity: it handles the returning intent
 * by closing itself.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handleIntent())
            finish();
    }

    protected boolean handleIntent() {
        return true;
    }
}
