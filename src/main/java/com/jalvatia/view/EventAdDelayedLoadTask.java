/*
 * Retries an event ad later: when posted and run, it passes the same request it was built with
 * back to loadAd.
 */
package com.jalvatia.view;

import com.jalvatia.request.EventAdRequest;

/**
 * 事件广告：稍后再次请求
 */
final class EventAdDelayedLoadTask implements Runnable {
	final EventAdView view;
	final EventAdRequest request;

	EventAdDelayedLoadTask(EventAdView view, EventAdRequest request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public void run() {
		view.loadAd(request);
	}
}
