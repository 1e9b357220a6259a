/*
 * Reads the saved reporturl and reportdelay settings into an UpdateInfo. load must run before
 * getUpdateInfo.
 */
package com.ads.adlib_android;

import android.content.Context;

/**
 * 读取SDK保存的配置（SharedPreferences "ad"）：上报地址 reporturl 与延时 reportdelay
 */
final class ConfigLoader {
	private final Context context;
	private UpdateInfo updateInfo;

	ConfigLoader(Context context) {
		this.context = context;
	}

	final void load() {
		String url = AdUtils.getSetting(context, "reporturl");
		String delay = AdUtils.getSetting(context, "reportdelay");
		// An empty delay becomes 0; any other value must parse as an integer or load throws
		// NumberFormatException.
		updateInfo = "".equals(url) ? null : new UpdateInfo(url, "".equals(delay) ? 0 : Integer.parseInt(delay));
	}

	/** 没有上报地址时为null */
	final UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
}
