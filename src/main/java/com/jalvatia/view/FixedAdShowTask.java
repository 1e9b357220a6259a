/*
 * Chooses how a fixed banner is displayed: ad source 0 means the SDK's own web page, and any other
 * value means the AdMob banner.
 */
package com.jalvatia.view;

import com.jalvatia.model.ResponseParser;

/**
 * 固定横幅：按广告来源显示自有页面或AdMob横幅
 */
final class FixedAdShowTask implements Runnable {
	final FixedAdView view;
	final ResponseParser ad;

	FixedAdShowTask(FixedAdView view, ResponseParser ad) {
		this.view = view;
		this.ad = ad;
	}

	@Override
	public void run() {
		if (ad.getAdSource() == 0) {
			view.showWebAd(ad);
		} else {
			view.showAdMobAd(ad);
		}
	}
}
