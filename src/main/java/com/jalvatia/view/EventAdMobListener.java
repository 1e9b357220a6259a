/*
 * Forwards the com.google.ads banner callbacks of an event ad to the view's listener. Once an ad
 * arrives, it makes the view visible and schedules its dismissal after interval seconds.
 */
package com.jalvatia.view;

import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.jalvatia.exception.PBException;

/**
 * 事件广告的AdMob横幅：转给广告监听器，收到后按展示时长（秒）关闭
 */
final class EventAdMobListener implements com.google.ads.AdListener {
	final EventAdView view;
	final int interval;

	EventAdMobListener(EventAdView view, int interval) {
		this.view = view;
		this.interval = interval;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		view.setVisibility(View.VISIBLE);
		if (view.adListener != null) {
			view.adListener.onReceiveAd();
			view.adListener.onPresentScreen();
		}
		view.dismissTask = new EventAdDismissTask(view);
		// A negative product becomes Integer.MAX_VALUE. It comes from a negative interval or from
		// int overflow, such as 3000000 seconds giving a negative millisecond count. An interval
		// of zero dismisses at once.
		int delay = interval * 1000;
		view.handler.postDelayed(view.dismissTask, delay < 0 ? Integer.MAX_VALUE : delay);
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (view.adListener != null) {
			// The library's error code is not passed on; this callback always reports -400.
			view.adListener.onFailedToReceiveAd(new PBException(-400, "admob error"));
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
		if (view.adListener != null) {
			view.adListener.onDismissScreen();
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		if (view.adListener != null) {
			view.adListener.onLeaveApplication();
		}
	}
}
