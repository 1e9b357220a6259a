/*
 * Holds one process-wide DeviceInfo that init builds and getInstance returns; getInstance gives
 * null until init has run. The constructor fixes the device id, a hashed udid and a cookie id kept
 * in PrefStore, so the cookie id survives restarts. The other getters read screen, network, locale
 * and carrier data from the context on every call, and signParams hashes a request's params into a
 * signature.
 */
package com.jalvatia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 终端信息：设备ID、cookie id、屏幕、网络、地区语言、运营商；请求参数签名
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	private final Context context;
	private final String deviceId;
	private final String udid;
	private final String cookieId;

	private DeviceInfo(Context context) {
		this.context = context;
		String imei = null;
		// Reading the phone id can be refused without the phone-state permission; the
		// SecurityException is swallowed and the code falls back to ANDROID_ID, then to an empty
		// string.
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException ignored) {
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = imei != null ? imei : (androidId != null ? androidId : "");
		udid = AuthUtils.md5(deviceId + androidId);
		PrefStore store = new PrefStore(context);
		String ckid = store.getString("ckid", "");
		// A cookie id is created only when none is stored, as 32 hex characters from a random UUID
		// without dashes, and is saved so that later instances reuse it.
		if (ckid.length() == 0) {
			ckid = UUID.randomUUID().toString().replace("-", "");
			store.putString("ckid", ckid);
		}
		cookieId = ckid;
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	/** refresh为true时重新读取，否则只在还没有时读取 */
	public static void init(Context context, boolean refresh) {
		// With refresh false, a second call keeps the first instance and its context.
		if (refresh || instance == null) {
			instance = new DeviceInfo(context);
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUdid() {
		return udid;
	}

	/** 终端请求唯一ID */
	public String getCookieId() {
		return cookieId;
	}

	/**
	 * Returns the same value as getCookieId.
	 */
	public String getCkid() {
		return cookieId;
	}

	public boolean isPad() {
		return AuthUtils.isTablet(context);
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getOsName() {
		return "Android";
	}

	public String getScreenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** 1 横屏，2 竖屏 */
	public int getOrientation() {
		// Any orientation other than landscape, including undefined, counts as portrait.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2;
	}

	/** 0 无网络，1 wifi，2 移动网络 */
	public int getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not Wi-Fi reports 2, not only cellular ones.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	public String getWifiMac() {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// Returns an empty string rather than null when no address is available or the lookup
			// throws.
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getIsp() {
		String isp = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		return isp == null ? "" : isp;
	}

	public float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public String getCellInfo() {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
		return operator == null ? "" : operator;
	}

	public String getUserAgent() {
		String agent = System.getProperty("http.agent");
		return agent == null ? "" : agent;
	}

	/** 参数签名：按参数名排序的 name=value 以&连接后的MD5 */
	public String signParams(Bundle params) {
		StringBuilder text = new StringBuilder();
		// The TreeSet sorts the keys, so the signature does not depend on Bundle order; for
		// example, st=3 and adt=2 hash the text adt=2&st=3&, including the trailing ampersand.
		for (String key : new TreeSet<String>(params.keySet())) {
			text.append(key).append('=').append(params.getString(key)).append('&');
		}
		return AuthUtils.md5(text.toString());
	}
}
