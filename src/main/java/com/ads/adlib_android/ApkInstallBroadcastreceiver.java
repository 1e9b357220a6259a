/*
 * Reports app installs: for ACTION_PACKAGE_INSTALL and ACTION_PACKAGE_ADDED broadcasts it strips
 * the package: prefix from the intent data and starts a ReportThread marked as an install for that
 * package name.
 */
package com.ads.adlib_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkInstallBroadcastreceiver extends BroadcastReceiver {
	private String tag = "ApkInstallBroadcastreceiver";

	private static void reportInstall(Context context, String packageName) {
		ReportThread thread = new ReportThread(context);
		thread.setTarget(packageName);
		thread.setInstalled(true);
		thread.start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getDataString();
		String packageName = "";
		// A missing or blank data string still sends a report, with an empty package name.
		if (data == null || "".equals(data.trim())) {
			packageName = "";
		} else {
			packageName = data.replace("package:", "");
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)) {
			AdUtils.logInfo(tag, "onReceive() - ACTION_PACKAGE_INSTALL- the packagename is:" + packageName);
			reportInstall(context, packageName);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			AdUtils.logInfo(tag, "onReceive() - ACTION_PACKAGE_ADDED- the packagename is:" + packageName);
			reportInstall(context, packageName);

		}
	}
}
