/*
 * Preconfigures a WebView from XML attributes: JavaScript and its window opening, automatic image
 * loading, plugins, and, on Jelly Bean and later, universal access from file URLs.
 */
package com.mivezo.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseWebView extends WebView {
	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
	}
}
