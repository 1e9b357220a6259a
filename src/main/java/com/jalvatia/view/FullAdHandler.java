/*
 * On message 0 it sets state 3 when reload is enabled, then passes the HTML to showHtml along with
 * whether arg1 is 1.
 */
package com.jalvatia.view;

import android.os.Handler;
import android.os.Message;

/**
 * 全屏广告：消息0显示请求到的广告页面，arg1为1时先不显示
 */
final class FullAdHandler extends Handler {
	final CustomFullAdView view;

	FullAdHandler(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (view.reloadEnabled) {
				view.showState = 3;
			}
			view.showHtml((String) msg.obj, msg.arg1 == 1);
		}
	}
}
