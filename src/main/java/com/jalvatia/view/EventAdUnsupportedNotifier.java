/*
 * When run, reports ERRORCODE_NOT_SUPPORT_DEVICE to the event ad listener, for systems below the
 * supported version.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;

/**
 * 事件广告：系统版本过低
 */
final class EventAdUnsupportedNotifier implements Runnable {
	final EventAdView view;

	EventAdUnsupportedNotifier(EventAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.adListener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_NOT_SUPPORT_DEVICE,
				"the device must support over sdk version 10"));
	}
}
