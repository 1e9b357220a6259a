package com.ads.adlib_android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 横幅广告点击代理事件
 */
final class WebAdWebViewClient extends WebViewClient {
	final WebAd webAd;

	WebAdWebViewClient(WebAd webAd) {
		this.webAd = webAd;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://127.0.0.1/action?")) {
			try {
				AdAction ae = WebAd.parseAction(url);
				ClickTracker.getInstance(webAd.context).performAction(webAd.getAd(), ae.getActionType(), ae.getActionValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true in every case tells WebView that this client has handled the load.
		return true;
	}
}
