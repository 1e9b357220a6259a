/*
 * Destroys the full-screen ad on the back key's down event and consumes it; the up event and other
 * keys return false.
 */
package com.jalvatia.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * 全屏广告：返回键关闭广告
 */
final class FullAdKeyListener implements View.OnKeyListener {
	final CustomFullAdView view;

	FullAdKeyListener(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			view.destroy();
			return true;
		}
		return false;
	}
}
