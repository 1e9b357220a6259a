/*
 * Turns Back on a visible full-screen ad into a call to the ad's click listener with the view's
 * id, and consumes the key.
 */
package com.ads.adlib_android;

import android.view.KeyEvent;
import android.view.View;

final class AdViewFullKeyListener implements android.view.View.OnKeyListener {
	final AdViewFull adViewFull;

	AdViewFullKeyListener(AdViewFull adViewFull) {
		this.adViewFull = adViewFull;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back key on a visible full-screen ad is consumed
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& adViewFull.getVisibility() == View.VISIBLE) {
			if (adViewFull.clickListener != null) {
				adViewFull.clickListener.OnClickAd(view.getId());
			}
			consumed = true;
		}
		return consumed;
	}
}
