/*
 * Behaves like FixedAdWebViewClient but is bound to index 2 of currentView.
 */
package com.jalvatia.view;

/**
 * 固定横幅第二个web视图：与第一个轮流显示
 */
final class FixedAdSecondWebViewClient extends FixedAdWebViewClient {

	FixedAdSecondWebViewClient(FixedAdView view) {
		super(view, 2);
	}
}
