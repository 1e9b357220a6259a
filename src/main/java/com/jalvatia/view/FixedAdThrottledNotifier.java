/*
 * Reports ERRORCODE_COULD_NOT_FETCH_ANY_AD_FROM_SERVERS with the text request too frequent, then
 * schedules the next refresh after displayInterval whether or not a listener exists.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;

/**
 * 固定横幅：16秒内重复请求且没有缓存，通知并等下一次刷新
 */
final class FixedAdThrottledNotifier implements Runnable {
	final FixedAdView view;

	FixedAdThrottledNotifier(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.adListener != null) {
			view.adListener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_COULD_NOT_FETCH_ANY_AD_FROM_SERVERS,
					"request too frequent"));
		}
		view.scheduleRefresh(view.displayInterval, false);
	}
}
