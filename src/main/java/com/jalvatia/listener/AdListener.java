/*
 * Ad lifecycle callbacks. Implementers must handle present, failure and dismiss; receive, event
 * and leave-application default to doing nothing.
 */
package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

/**
 * 广告状态监听：收到、展示、失败、关闭；事件与离开应用可选
 */
public interface AdListener {
	default void onReceiveAd() {
	}

	void onPresentScreen();

	void onFailedToReceiveAd(PBException error);

	void onDismissScreen();

	default void onEventListener(String name, String value) {
	}

	default void onLeaveApplication() {
	}
}
