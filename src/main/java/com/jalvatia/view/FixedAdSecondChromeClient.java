/*
 * Adds no overrides, so the second fixed banner web view gets default WebChromeClient behavior.
 */
package com.jalvatia.view;

import android.webkit.WebChromeClient;

/**
 * 固定横幅web视图的WebChromeClient
 */
final class FixedAdSecondChromeClient extends WebChromeClient {
	final FixedAdView view;

	FixedAdSecondChromeClient(FixedAdView view) {
		this.view = view;
	}
}
