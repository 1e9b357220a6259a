/*
 * Carries out one ad click. performAction first saves a CPA record for the ad. For the "download"
 * action it starts a CPC fee post and an APK download; any other action opens AdBrowseActivity
 * with the fee parameters. One shared instance is kept, holding the most recent context.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.Intent;

/**
 * 执行广告点击：记录CPA安装记录，download 直接下载并扣点击费，其它打开广告浏览器（页面加载完扣费）
 */
final class ClickTracker {
	private static ClickTracker instance;
	private Context context;

	static synchronized ClickTracker getInstance(Context context) {
		if (instance == null) {
			instance = new ClickTracker();
		}
		// Every call replaces the stored context, so performAction uses whichever context was
		// passed last.
		instance.context = context;
		return instance;
	}

	final void performAction(AdData ad, String action, int flag) {
		AdUtils.logInfo("ClickTracker", "performAction " + ad.getAdId() + " " + action);
		String url = ad.getClickUrl();
		new InstallSoftDao(context).saveCord(ad.getActionUrl(), ad.getHtmlUrl(), ad.getAdId(), url);
		if ("download".equals(action)) {
			new CpcFeeThread(ad.getAdId(), ad.getActionUrl(), 2, flag + "").start();
			new ApkDownloadTask(context, url.substring(url.lastIndexOf("/") + 1)).execute(url);
		} else {
			Intent intent = new Intent(context, AdBrowseActivity.class);
			intent.putExtra("browseUrl", url);
			intent.putExtra("feeUri", ad.getActionUrl());
			intent.putExtra("feeSource", ad.getAdId());
			intent.putExtra("feeFlag", flag);
			// NEW_TASK lets the activity start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
