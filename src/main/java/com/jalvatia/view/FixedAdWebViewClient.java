package com.jalvatia.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 固定横幅：页面加载完成后换上这个web视图；页面中的链接在浏览器中打开
 */
final class FixedAdWebViewClient extends WebViewClient {
	final FixedAdView view;

	FixedAdWebViewClient(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		if (view.currentView == 1 && webView.getParent() == null) {
			view.removeAllViews();
			view.addView(webView, webView.getLayoutParams());
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.context.startActivity(intent);
		if (view.adListener != null) {
			view.adListener.onLeaveApplication();
		}
		return true;
	}
}
