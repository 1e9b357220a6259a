/*
 * Clears the showing flag and removes the banner from layout with GONE before telling the listener
 * it was dismissed.
 */
package com.jalvatia.view;

import android.view.View;

/**
 * 固定横幅：展示时长到，隐藏广告
 */
final class FixedAdHideTask implements Runnable {
	final FixedAdView view;
	final boolean admob;

	FixedAdHideTask(FixedAdView view, boolean admob) {
		this.view = view;
		this.admob = admob;
	}

	@Override
	public void run() {
		view.showing = false;
		view.setVisibility(View.GONE);
		if (view.adListener != null) {
			view.adListener.onDismissScreen();
		}
	}
}
