/*
 * Takes the response to a duration report and discards it; errors are dropped too, so reporting
 * never affects the full-screen view.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.RequestListener;

/**
 * 全屏广告上报的应答，不需要处理
 */
final class DurationReportListener implements RequestListener {
	final CustomFullAdView view;

	DurationReportListener(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public void onRequestFinish(String response) {
	}

	@Override
	public void onRequestError(PBException error) {
	}
}
