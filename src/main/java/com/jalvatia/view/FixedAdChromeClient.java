/*
 * Adds no overrides, so the fixed banner's web view keeps default WebChromeClient behavior.
 */
package com.jalvatia.view;

import android.webkit.WebChromeClient;

/**
 * 固定横幅web视图的WebChromeClient
 */
final class FixedAdChromeClient extends WebChromeClient {
	final FixedAdView view;

	FixedAdChromeClient(FixedAdView view) {
		this.view = view;
	}
}
