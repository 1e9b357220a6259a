/*
 * Runs the full-screen ad view's reactions to result codes on this handler's looper thread. Code
 * 200 shows the view and loads the shared ad into it, 300 hides the view, and 400 shows a long
 * toast saying the ad is not ready yet. Other codes are ignored.
 */
package com.ads.adlib_android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class AdViewFullHandler extends Handler {
	final AdViewFull adViewFull;

	AdViewFullHandler(AdViewFull adViewFull) {
		this.adViewFull = adViewFull;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 200:
			AdUtils.logDebug("AdViewFull", "msgSucceed");
			if (adViewFull.fullAd != null) {
				adViewFull.setVisibility(View.VISIBLE);
				adViewFull.fullAd.setAd(AdViewFull.sharedAd);
				adViewFull.fullAd.loadAd();

			}
			// The request time is recorded on success even when fullAd is null.
			AdViewFull.lastRequestMillis = System.currentTimeMillis();
			break;

		case 300:
			if (AdViewFull.progressDialog != null) {
				AdViewFull.progressDialog.dismiss();
			}
			adViewFull.setVisibility(View.GONE);
			break;

		case 400:
			if (AdViewFull.progressDialog != null) {
				AdViewFull.progressDialog.dismiss();
			}
			Toast.makeText(adViewFull.activity, "正在准备广告，请稍候再试",
					Toast.LENGTH_LONG).show();
			break;
		}
	}
}
