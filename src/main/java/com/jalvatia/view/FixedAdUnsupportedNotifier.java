/*
 * When run, reports ERRORCODE_NOT_SUPPORT_DEVICE to the fixed banner's listener, for systems below
 * the supported version.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;

/**
 * 固定横幅：系统版本过低
 */
final class FixedAdUnsupportedNotifier implements Runnable {
	final FixedAdView view;

	FixedAdUnsupportedNotifier(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.adListener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_NOT_SUPPORT_DEVICE,
				"the device must support over sdk version 10"));
	}
}
