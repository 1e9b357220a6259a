/*
 * Sends every link the event ad page navigates to into an external viewer instead of the web view,
 * then reports onLeaveApplication.
 */
package com.jalvatia.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 事件广告：页面中的链接在浏览器中打开
 */
final class EventAdWebViewClient extends WebViewClient {
	final EventAdView view;

	EventAdWebViewClient(EventAdView view) {
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets startActivity work when view.context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.context.startActivity(intent);
		if (view.adListener != null) {
			view.adListener.onLeaveApplication();
		}
		return true;
	}
}
