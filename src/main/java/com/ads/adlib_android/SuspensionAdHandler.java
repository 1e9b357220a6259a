/*
 * Runs the floating ad view's tryShow on this handler's thread for every message; what the message
 * contains is ignored.
 */
package com.ads.adlib_android;

import android.os.Handler;
import android.os.Message;

/**
 * 在UI线程显示悬浮广告
 */
final class SuspensionAdHandler extends Handler {
	final SuspensionAdView view;

	SuspensionAdHandler(SuspensionAdView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message message) {
		view.tryShow();
	}
}
