package com.jalvatia.view;

/**
 * 固定横幅：定时刷新广告，锁屏时只等下一次
 */
final class FixedAdRefreshTask implements Runnable {
	final FixedAdView view;

	FixedAdRefreshTask(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Stops the refresh chain once the view is destroyed or has no request to repeat.
		if (view.destroyed || view.request == null) {
			return;
		}
		// While the screen is locked no request is made; the task waits the same interval again.
		if (view.isKeyguardLocked()) {
			view.scheduleRefresh(view.displayInterval, false);
		} else {
			view.loadAd(view.request);
		}
	}
}
