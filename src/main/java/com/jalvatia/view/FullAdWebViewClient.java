/*
 * A tap on any link in the full-screen page sends stat 2, the click code, opens the link outside
 * the app and destroys the ad. When a page finishes, it completes a pending show and moves state 3
 * to 4.
 */
package com.jalvatia.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏广告：点击链接上报并在浏览器中打开，关闭广告；页面加载完成后，等待中的show()才显示
 */
final class FullAdWebViewClient extends WebViewClient {
	final CustomFullAdView view;

	FullAdWebViewClient(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		view.requestMoreGame(2);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.context.startActivity(intent);
		view.destroy();
		return true;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		// A show() that waited for the page shows the ad now, which counts as the show.
		if (view.showPending) {
			view.showPending = false;
			view.presentTime = System.currentTimeMillis();
			view.setVisibility(android.view.View.VISIBLE);
		}
		// Only state 3, which FullAdHandler sets when reload is enabled, advances; other states
		// stay as they are.
		if (view.showState == 3) {
			view.showState = 4;
		}
	}
}
