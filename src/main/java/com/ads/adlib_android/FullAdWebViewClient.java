/*
 * Drives the WebView that shows a full-screen ad. A finished page or an error dismisses
 * AdViewFull's shared progress dialog. The first finished load of an ad starts one CPM fee thread.
 * Link clicks are either handled as ad actions or loaded in the same view. The pageLoaded flag on
 * the FullAd, set through markPageLoaded, stops later page loads from charging again.
 */
package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏广告点击代理事件
 */
final class FullAdWebViewClient extends WebViewClient {
	final FullAd fullAd;

	FullAdWebViewClient(FullAd fullAd) {
		this.fullAd = fullAd;
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		if (AdViewFull.progressDialog != null) {
			AdViewFull.progressDialog.dismiss();
		}
		// markPageLoaded runs only after the fee thread starts without throwing, so a failure
		// leaves the flag unset and the next finished page tries again.
		if (!fullAd.pageLoaded) {
			if (fullAd.ad != null) {
				try {
					CpmFeeThread cpmFeeThread = new CpmFeeThread(
							fullAd.ad.getAdId(), fullAd.ad.getActionUrl());
					cpmFeeThread.start();
					FullAd.markPageLoaded(fullAd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onPageFinished(view, url);
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see
	 * android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
	 * java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		AdUtils.logSdk("onPageStarted");
		super.onPageStarted(view, url, favicon);
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
	 * int, java.lang.String, java.lang.String)
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (AdViewFull.progressDialog != null) {
			AdViewFull.progressDialog.dismiss();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see
	 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView
	 * , java.lang.String)
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Links with the local action prefix are parsed into an action type and value and passed
		// to ClickTracker; no navigation happens for them.
		if (url.startsWith("http://127.0.0.1/action?")) {
			try {
				AdAction ae = FullAd.parseAction(url);
				ClickTracker clickTracker = ClickTracker
						.getInstance(fullAd.context);
				clickTracker.performAction(fullAd.getAd(), ae.getActionType(), ae.getActionValue());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true in both branches means the WebView never navigates on its own; other
		// links are loaded into this same view by the call above.
		return true;
	}
}
