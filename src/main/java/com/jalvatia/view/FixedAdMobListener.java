/*
 * Relays the com.google.ads banner callbacks of the fixed banner to the view's listener. A
 * received ad sets showing to true but leaves visibility unchanged, and a failure is reported as
 * -400 without the library's error code.
 */
package com.jalvatia.view;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.jalvatia.exception.PBException;

/**
 * 固定横幅的AdMob横幅：转给广告监听器
 */
final class FixedAdMobListener implements com.google.ads.AdListener {
	final FixedAdView view;

	FixedAdMobListener(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Set before the listener runs, so its callbacks see the banner as showing.
		view.showing = true;
		if (view.adListener != null) {
			view.adListener.onReceiveAd();
			view.adListener.onPresentScreen();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (view.adListener != null) {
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
