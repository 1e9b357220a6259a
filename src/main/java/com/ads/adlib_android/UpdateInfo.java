/*
 * Immutable pair of report address and delay in seconds, built by ConfigLoader.
 */
package com.ads.adlib_android;

/**
 * 延时上报的地址与延时（秒）
 */
public final class UpdateInfo {
	private final String url;
	private final int delay;

	UpdateInfo(String url, int delay) {
		this.url = url;
		this.delay = delay;
	}

	public final String getUrl() {
		return url;
	}

	public final int getDelay() {
		return delay;
	}
}
