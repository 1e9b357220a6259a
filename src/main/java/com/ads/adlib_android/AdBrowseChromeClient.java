/*
 * Drives the browser activity's progress bar from page load progress. On a full load, if the
 * activity's fee flags allow it and the fee URI is non-empty, it also starts a background fee
 * report.
 */
package com.ads.adlib_android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdBrowseChromeClient extends WebChromeClient {
    final AdBrowseActivity activity;

    AdBrowseChromeClient(AdBrowseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        AdUtils.logSdk("onProgressChanged : view "+view.getVisibility());
        AdUtils.logSdk("onProgressChanged : "+newProgress);
        activity.progressBar.setProgress(newProgress);  

		// Once the page is fully loaded, report the fee URI a single time
		if (!activity.feeSent && !activity.feeCancelled && newProgress == 100
				&& !"".equals(activity.feeUri) && activity.feeUri != null) {
			AdUtils.logInfo(activity.logTag,
					"PageFinished feeuri:" + activity.feeUri);
			// The report runs on its own thread, so handleFeeSent is called at once without
			// waiting for the report to finish.
			new CpcFeeThread(activity.feeSource, activity.feeUri,2,activity.feeFlag+"").start();
			activity.handleFeeSent();
	
		}
		super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
