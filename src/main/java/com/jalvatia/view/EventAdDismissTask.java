/*
 * Hides the event ad before telling the listener, so onDismissScreen sees it already hidden.
 */
package com.jalvatia.view;

/**
 * 事件广告：展示时长到，关闭广告
 */
final class EventAdDismissTask implements Runnable {
	final EventAdView view;

	EventAdDismissTask(EventAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.hideAd();
		if (view.adListener != null) {
			view.adListener.onDismissScreen();
		}
	}
}
