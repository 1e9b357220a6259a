/*
 * Overrides nothing, so the full-screen ad page uses default WebChromeClient behavior.
 */
package com.jalvatia.view;

import android.webkit.WebChromeClient;

/**
 * 全屏广告的WebChromeClient
 */
final class FullAdWebChromeClient extends WebChromeClient {
	final CustomFullAdView view;

	FullAdWebChromeClient(CustomFullAdView view) {
		this.view = view;
	}
}
