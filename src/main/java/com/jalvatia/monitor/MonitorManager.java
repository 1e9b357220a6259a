/*
 * Application-wide singleton. Between start and stop it listens for connectivity broadcasts and
 * logs whether the network is up. open shows an APK URI in the package installer. It keeps the
 * application context, so the registration is not tied to one activity. start and stop are
 * idempotent through the receiver null check.
 */
package com.jalvatia.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.jalvatia.util.Logger;

/**
 * 后台监测：运行期间记录网络变化；打开（安装）推荐的应用包
 */
public class MonitorManager {
	private static MonitorManager instance;
	private final Context context;
	private BroadcastReceiver receiver;

	private MonitorManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MonitorManager getInstance(Context context) {
		if (instance == null) {
			instance = new MonitorManager(context);
		}
		return instance;
	}

	public void start() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.log("Monitor", "network available: " + NetworkMonitor.isAvailable(context));
				}
			};
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stop() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** 打开应用包（安装界面） */
	public void open(Activity activity, String uri, int flags) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
		// Caller flags are added to the intent unchanged.
		intent.addFlags(flags);
		activity.startActivity(intent);
	}
}
