/*
 * Shows the test_layout screen on creation and does nothing else.
 */
package com.renlerio.szsapk.test;

import android.os.Bundle;

import com.renlerio.szsapk.R;
import com.mivezo.lib.base.BaseActivity;

public class TestActivity extends BaseActivity {

	private SildingFinishLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_layout);

	}

}
