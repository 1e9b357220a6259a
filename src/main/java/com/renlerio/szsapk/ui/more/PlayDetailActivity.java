/*
 * A detail screen that only sets the shared web view layout through the base activity; menu
 * selections go straight to the base class unchanged.
 */
package com.renlerio.szsapk.ui.more;

import android.os.Bundle;
import android.view.MenuItem;

import com.renlerio.szsapk.R;
import com.mivezo.lib.base.BaseFragmentActivity;

public class PlayDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
