package com.ads.adlib_android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdBrowseChromeClient extends WebChromeClient {
    final AdBrowseActivity activity;

    AdBrowseChromeClient(AdBrowseActivity activitybrowse) {
        super();
        activity = activitybrowse;
    }

    @Override
    public final void onProgressChanged(WebView webview, int i) {
        AdUtils.logSdk("onProgressChanged : view "+webview.getVisibility());
        AdUtils.logSdk("onProgressChanged : "+i);
        activity.progressBar.setProgress(i);  

		// Once the page is fully loaded, report the fee URI a single time
		if (!activity.feeSent && !activity.feeCancelled && i == 100
				&& !"".equals(activity.feeUri) && activity.feeUri != null) {
			AdUtils.logInfo(activity.logTag,
					"PageFinished feeuri:" + activity.feeUri);
			new AdRequestThread2(activity.feeSource, activity.feeUri,2,activity.feeFlag+"").start();
			// Marks the fee report as sent so that later progress callbacks do not send it again.
			activity.handleFeeSent();
	
		}
		super.onProgressChanged(webview, i);
    }

    @Override
    public final void onReceivedTitle(WebView webview, String s) {
        super.onReceivedTitle(webview, s);
    }
}
