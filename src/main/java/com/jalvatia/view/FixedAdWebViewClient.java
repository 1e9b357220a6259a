/*
 * Drives one of the fixed banner's two web views. When its page finishes and it is the view
 * selected by currentView, it replaces the banner's children with itself; every link load goes to
 * an external viewer.
 */
package com.jalvatia.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 固定横幅第一个web视图：页面加载完成后换上这个web视图；页面中的链接在浏览器中打开
 */
class FixedAdWebViewClient extends WebViewClient {
	final FixedAdView view;
	/** 这个web视图在currentView中的编号 */
	private final int index;

	FixedAdWebViewClient(FixedAdView view) {
		this(view, 1);
	}

	FixedAdWebViewClient(FixedAdView view, int index) {
		this.view = view;
		this.index = index;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		// A page that finishes in a web view that is no longer current is ignored. The parent
		// check avoids adding a view that is already attached, which addView rejects.
		if (view.currentView == index && webView.getParent() == null) {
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
