/*
 * When run, calls onReceiveAd on the event ad view's listener.
 */
package com.jalvatia.view;

/**
 * 事件广告：通知收到广告
 */
final class EventAdReceivedNotifier implements Runnable {
	final EventAdView view;

	EventAdReceivedNotifier(EventAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.adListener.onReceiveAd();
	}
}
