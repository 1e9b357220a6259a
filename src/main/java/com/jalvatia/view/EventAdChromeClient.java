/*
 * Overrides nothing, so event ad pages get default WebChromeClient behavior.
 */
package com.jalvatia.view;

import android.webkit.WebChromeClient;

/**
 * 事件广告的WebChromeClient
 */
final class EventAdChromeClient extends WebChromeClient {
	final EventAdView view;

	EventAdChromeClient(EventAdView view) {
		this.view = view;
	}
}
