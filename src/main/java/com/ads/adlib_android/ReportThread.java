/*
 * Waits delay seconds and then reports. For an installed package named by target it runs a CPA fee
 * request; otherwise it posts an empty body to target when that is a non-empty address. The
 * setters must be called before start.
 */
package com.ads.adlib_android;

import android.content.Context;

/**
 * 延时上报：安装完成的包名走CPA扣费（FeeRequestThread），否则向配置的地址上报
 */
final class ReportThread extends Thread {
	private final Context context;
	private String target;
	private int delay;
	private boolean installed;

	ReportThread(Context context) {
		this.context = context;
	}

	final void setTarget(String target) {
		this.target = target;
	}

	/** 延时，秒 */
	final void setDelay(int delay) {
		this.delay = delay;
	}

	final void setInstalled(boolean installed) {
		this.installed = installed;
	}

	@Override
	public final void run() {
		try {
			// The delay is in seconds, e.g. 5 sleeps 5000 ms. An interrupt during the wait drops
			// the report.
			Thread.sleep(delay * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		if (installed) {
			FeeRequestThread fee = new FeeRequestThread(context);
			fee.setPackageName(target);
			fee.setLaunchFirst(true);
			// Called directly, so the fee request runs on this thread after the delay.
			fee.run();
		} else if (target != null && !"".equals(target)) {
			HttpPoster.postBody(target, null);
		}
	}
}
