/*
 * Wraps the caller's AdListener for the recommended view: it forwards every event, drops a receive
 * that comes too late, and hides the shared view when loading fails.
 */
package com.jalvatia;

import android.view.View;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

class RecommendedAdListener implements AdListener {

	private final JalvaTia outer;
	private final long startTime;
	private final AdListener listener;

	RecommendedAdListener(JalvaTia outer, long startTime, AdListener listener) {
		this.outer = outer;
		this.startTime = startTime;
		this.listener = listener;
	}

	@Override
	public void onReceiveAd() {

		// Uses outer.reloadTimeout, which only setFullAdReloadMode changes, so the cutoff stays at
		// the default 10000 ms until that has been called.
		if ((System.currentTimeMillis() - startTime) <= outer.reloadTimeout) {
			if (listener != null) {
				listener.onReceiveAd();
			}
		}
	}

	@Override
	public void onPresentScreen() {

		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	@Override
	public void onFailedToReceiveAd(PBException failedError) {
		// The view is hidden, not removed, so outer.recommendedAd stays set for later calls.
		if (outer.recommendedAd != null) {
			outer.recommendedAd.setVisibility(View.INVISIBLE);
		}

		if (listener != null) {
			listener.onFailedToReceiveAd(failedError);
		}
	}

	@Override
	public void onDismissScreen() {
		if (listener != null) {
			listener.onDismissScreen();
		}

	}

}
