/*
 * Receives event ad request results on the request's thread and posts them to the view's handler,
 * so handleAd and the listener run on that handler's thread.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.model.ResponseParser;

/**
 * 事件广告请求的应答，交给主线程处理
 */
final class EventAdRequestCallback implements RequestListener {
	final EventAdView view;

	EventAdRequestCallback(EventAdView view) {
		this.view = view;
	}

	@Override
	public void onReturn(final ResponseParser parser) {
		view.handler.post(new Runnable() {
			@Override
			public void run() {
				view.handleAd(parser);
			}
		});
	}

	@Override
	public void onRequestFinish(String response) {
	}

	@Override
	public void onRequestError(final PBException error) {
		// The listener is checked when the error arrives; if none is set, nothing is posted.
		if (view.adListener != null) {
			view.handler.post(new Runnable() {
				@Override
				public void run() {
					view.adListener.onFailedToReceiveAd(error);
				}
			});
		}
	}
}
