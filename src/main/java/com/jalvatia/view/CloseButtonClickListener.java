package com.jalvatia.view;

import android.view.View;

/**
 * 全屏广告：关闭按钮，上报关闭并移除广告
 */
final class CloseButtonClickListener implements View.OnClickListener {
	final CustomFullAdView view;

	CloseButtonClickListener(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.requestMoreGame(3);
		view.destroy();
	}
}
