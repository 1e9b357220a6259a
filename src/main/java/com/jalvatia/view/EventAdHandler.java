/*
 * Handles messages on its looper's thread. Message 0 carries a ResponseParser in obj, which is
 * shown through showWebAd; other codes are ignored.
 */
package com.jalvatia.view;

import android.os.Handler;
import android.os.Message;

import com.jalvatia.model.ResponseParser;

/**
 * 事件广告：消息0显示广告页面
 */
final class EventAdHandler extends Handler {
	final EventAdView view;

	EventAdHandler(EventAdView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			view.showWebAd((ResponseParser) msg.obj);
		}
	}
}
