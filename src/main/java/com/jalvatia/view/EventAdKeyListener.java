/*
 * While the event ad shows, the back key runs the dismiss task directly and consumes the key;
 * other keys, or back while the ad is hidden, return false.
 */
package com.jalvatia.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * 事件广告：返回键关闭广告
 */
final class EventAdKeyListener implements View.OnKeyListener {
	final EventAdView view;

	EventAdKeyListener(EventAdView view) {
		this.view = view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && view.isShowing()) {
			new EventAdDismissTask(view).run();
			return true;
		}
		return false;
	}
}
