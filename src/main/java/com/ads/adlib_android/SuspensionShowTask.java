/*
 * Timer callback that posts an empty message to the view's handler, so tryShow runs on the
 * handler's thread and not the timer's.
 */
package com.ads.adlib_android;

import java.util.TimerTask;

/**
 * 定时器到时后交给UI线程显示悬浮广告
 */
final class SuspensionShowTask extends TimerTask {
	final SuspensionAdView view;

	SuspensionShowTask(SuspensionAdView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.handler.sendEmptyMessage(0);
	}
}
