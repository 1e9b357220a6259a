/*
 * On a close tap it first sends stat 3, the close code, and then calls cleanUp(true) on the
 * full-screen view.
 */
package com.jalvatia.view;

import android.view.View;

/**
 * 全屏广告：关闭按钮，上报关闭并移除广告；用户关闭，上报展示时长，自动重载时加载下一个广告
 */
final class CloseButtonClickListener implements View.OnClickListener {
	final CustomFullAdView view;

	CloseButtonClickListener(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.requestMoreGame(3);
		view.cleanUp(true);
	}
}
