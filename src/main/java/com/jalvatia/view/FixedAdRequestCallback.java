/*
 * Handles fixed banner request results off the main thread. A success is stored in the static
 * FixedAdView.cachedAd, shared by all fixed banners, and shown through a posted FixedAdShowTask.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.model.ResponseParser;

/**
 * 固定横幅请求的应答：缓存并在主线程显示；失败时通知并等下一次刷新
 */
final class FixedAdRequestCallback implements RequestListener {
	final FixedAdView view;

	FixedAdRequestCallback(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void onReturn(ResponseParser parser) {
		FixedAdView.cachedAd = parser;
		view.handler.post(new FixedAdShowTask(view, parser));
	}

	@Override
	public void onRequestFinish(String response) {
	}

	@Override
	public void onRequestError(final PBException error) {
		view.handler.post(new Runnable() {
			@Override
			public void run() {
				if (view.adListener != null) {
					view.adListener.onFailedToReceiveAd(error);
				}
				// The refresh is rescheduled even with no listener, so a failed request does not
				// end the cycle.
				view.scheduleRefresh(view.displayInterval, false);
			}
		});
	}
}
