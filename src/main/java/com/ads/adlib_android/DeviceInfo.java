/*
 * Collects device facts into static fields when init is called: model, OS version, device id and
 * its checksum, subscriber id, operator, network type, and the location from locationTracker. init
 * fills them in order and overwrites every field on each call. locationTracker must be set before
 * init, since its location array is read last.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 移动设备相关的信息
 */
public final class DeviceInfo {
	protected static String deviceId;// 设备ID,IMEI或ANDROID_ID
	protected static long deviceIdHash;// 设备ID的校验码
	protected static String subscriberId;// SIM信息,IMSI
	protected static byte operatorType;// 运营商类型,0移动,1联通,2电信,-1未知
	protected static byte networkType;// 网络类型,-1：未知，1: WIFI，2: 手机网络
	protected static double locationType; // -1:未知 1:定位 2:基站
	protected static double latitude = 0d;// 定位所得的纬度
	protected static double longitude = 0d;// 定位所得的经度
	protected static String deviceModel;// 移动设备的型号
	protected static String osVersion;// 移动设备的操作系统版本
	protected static LocationTracker locationTracker;
	private static String logTag = "device";

	/**
	 * 初始化设备信息
	 * 
	 * @param context
	 *            上下文
	 */
	protected static void init(Context context) {
		AdUtils.logInfo(logTag, "Init(Context context)");

		// 获取设备型号
		deviceModel = Build.MODEL;
		// 获取操作系统版本
		osVersion = Build.VERSION.RELEASE;

		// 获取设备ID
		String deviceId = "";
		// The local deviceId is always empty here, so the telephony device id is always requested.
		// ANDROID_ID from Settings.System is the fallback when that id is empty.
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.System.getString(
						context.getContentResolver(),
						Settings.System.ANDROID_ID);
			}
		}
		DeviceInfo.deviceId = deviceId;

		// 获取SIM信息
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		subscriberId = tm.getSubscriberId();

		// 移动设备ID校验码
		deviceIdHash = AdUtils.checksum(deviceId);

		// 获取运营商类型
		String networkOpertor = tm.getNetworkOperatorName();
		// The operator name is matched against the three Chinese carrier names in order, and the
		// first match wins. Any other name, including an empty one, gives -1.
		if (networkOpertor.contains("移动")) {
			operatorType = 0;
		} else if (networkOpertor.contains("联通")) {
			operatorType = 1;
		} else if (networkOpertor.contains("电信")) {
			operatorType = 2;
		} else {
			operatorType = -1;
		}

		// 获取网络类型
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			// The type name is compared ignoring case: "WIFI" gives 1, "mobile" gives 2. Other
			// types, or no active network, give -1.
			String type = cm.getActiveNetworkInfo().getTypeName();
			if (type.equalsIgnoreCase("wifi")) {
				networkType = 1;
			} else if (type.equalsIgnoreCase("mobile")) {
				networkType = 2;
			} else {
				networkType = -1;
			}
		} else {
			networkType = -1;
		}

		// 获取定位信息
		double[] lo = locationTracker.getLocationInfo();
		// The array layout is [0] location type, [1] latitude, [2] longitude.
		locationType = lo[0];
		latitude = lo[1];
		longitude = lo[2];
	}
}
