/*
 * Copies each WebView loading progress update, from 0 to 100, onto the ProgressBar given at
 * construction.
 */
package com.mivezo.lib.manager;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 把加载进度显示在进度条上
 */
public class BaseWebChromClient extends WebChromeClient {
	private ProgressBar pb;

	public BaseWebChromClient(ProgressBar pb) {
		this.pb = pb;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		pb.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
