/*
 * When run, reports ERRORCODE_NOT_SUPPORT_DEVICE to the full-screen ad's listener, for systems
 * below the supported version.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;

/**
 * 全屏广告：系统版本过低
 */
final class LowSdkNotifyRunnable implements Runnable {
	final CustomFullAdView view;

	LowSdkNotifyRunnable(CustomFullAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.adListener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_NOT_SUPPORT_DEVICE,
				"the device must support over sdk version 10"));
	}
}
