/*
 * Keeps the given ProgressBar visible from the moment a page starts loading in the WebView until
 * it finishes, then hides it; the bar must not be null.
 */
package com.mivezo.lib.manager;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 加载时显示进度条，加载完隐藏
 */
public class BaseWVClient extends WebViewClient {
	private ProgressBar pb;

	public BaseWVClient(ProgressBar pb) {
		this.pb = pb;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pb.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		pb.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}
}
