/*
 * Schedules the banner ad view by posting the view itself, as a Runnable, to the view's handler
 * according to result codes. Code 400 retries after a delay given in seconds, 200 shows the next
 * queued ad for its show time, and 300 clears the view and retries in 20 seconds.
 */
package com.ads.adlib_android;

import android.os.Handler;
import android.os.Message;

final class AdViewHandler extends Handler {
	final AdView adView;

	AdViewHandler(AdView adView) {
		this.adView = adView;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 400:
			// obj must be an Integer count of seconds; 5 gives a 5000 ms delay.
			int delay = (Integer) message.obj;
			adView.handler.postDelayed(adView, delay * 1000);
			break;

		case 200:
			// The dequeued ad is kept in a static field shared by every AdView; a null result
			// means the queue had nothing, and a retry follows in 20 seconds.
			AdView.bufferedAd = AdQueue.dequeue();

			if (AdView.bufferedAd != null) {
				AdView.bufferedAd.setLoadTime(System.currentTimeMillis());
				adView.showAd(AdView.bufferedAd);
				adView.handler.postDelayed(adView, AdView.bufferedAd
						.getShowTime() * 1000);
				AdUtils.logInfo(
						adView.logTag,
						new StringBuilder(
								String.valueOf("handleMessage(Message msg) -- "))
								.append(
										"getShowTime:"
												+ String
														.valueOf(AdView.bufferedAd
																.getShowTime()))
								.toString());
			} else {
				AdUtils
						.logInfo(
								adView.logTag,
								new StringBuilder(
										String
												.valueOf("handleMessage(Message msg) -- "))
										.append("getAdQueue: Null").toString());
				adView.handler.postDelayed(adView, 20 * 1000);
			}
			break;
		case 300:
			adView.removeAllViews();
			adView.handler.postDelayed(adView, 20 * 1000);
			break;
		}
	}
}
