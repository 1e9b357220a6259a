/*
 * Reports whether an active network is connected. It also keeps the app id and version name in
 * static fields for this package.
 */
package com.jalvatia.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态；记录当前应用ID与版本
 */
public class NetworkMonitor {
	static String appId = "";
	static String versionName = "";

	public static void init(Context context, String appId, String versionName) {
		NetworkMonitor.appId = appId;
		NetworkMonitor.versionName = versionName;
	}

	public static boolean isAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one not yet connected, gives false.
		return info != null && info.isConnected();
	}
}
