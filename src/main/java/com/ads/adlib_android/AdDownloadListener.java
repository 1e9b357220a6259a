/*
 * Hands each download that the browse activity's WebView starts to ApkDownloadTask, and closes the
 * activity if it has no browse URL to show.
 */
package com.ads.adlib_android;

import android.webkit.DownloadListener;

final class AdDownloadListener implements DownloadListener {

	final AdBrowseActivity activity;

	AdDownloadListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// With no slash, lastIndexOf gives -1 and the whole URL becomes the file name.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		new ApkDownloadTask(this.activity, fileName).execute(url);
		if (this.activity.browseUrl == null || "".equals(this.activity.browseUrl)) {
			this.activity.finish();
		}
	}
}
