/*
 * Builds request URLs for the app's three servers. Each base address can be redirected to one
 * server through a system property. A path, an optional encoded "app" parameter and encoded query
 * parameters are then appended.
 */
package com.renlerio.szsapk.Utils;

import android.text.TextUtils;

import com.mivezo.lib.manager.BaseAppManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口地址
 */
public class HttpUtils {
	/**
	 * The setting that points every host the app names at one server, e.g. http://127.0.0.1:8080;
	 * when it is not set, the hosts below are used.
	 */
	public static final String SERVER_SETTING = "szsapk.server";
	/** 论坛、用户接口 */
	public static final String SDK_URL = "http://sdk.renlerio.example/api/";
	/** 门户接口：启动广告、新闻、横幅、更新 */
	public static final String API_URL = "http://www.renlerio.example/index.php/";
	/** 撸运查询 */
	public static final String SZS_URL = "http://www.luckquery.example/luyun/";

	/** Puts the setting's server in place of the url's scheme and host, when the setting is set. */
	public static String host(String url) {
		// Read on each call, so setting the property at run time affects every URL built
		// afterwards.
		String server = System.getProperty(SERVER_SETTING);
		if (TextUtils.isEmpty(server))
			return url;
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart < 0 ? "/" : url.substring(pathStart));
	}

	public static String initSDKURL(String path) {
		return initSDKURL(path, true);
	}

	/** @param appInfo 是否带上应用信息参数 app */
	public static String initSDKURL(String path, boolean appInfo) {
		return withAppInfo(host(SDK_URL) + path, appInfo);
	}

	public static String initSDKURL(String path, Map<String, String> params) {
		// The params follow the app parameter: path p with uid 5 gives base/p?app=...&uid=5.
		return join(initSDKURL(path), encodeBodyMap("", params));
	}

	public static String initAPIURL(String path) {
		return initAPIURL(path, true);
	}

	public static String initAPIURL(String path, boolean appInfo) {
		return withAppInfo(host(API_URL) + path, appInfo);
	}

	public static String initSZSURL(String path, Map<String, String> params) {
		// SZS URLs never carry the app parameter.
		return join(host(SZS_URL) + path, encodeBodyMap("", params));
	}

	/** 参数编码为 prefix + k=v&k=v，值为空的参数不带 */
	public static String encodeBodyMap(String prefix, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Only null values are skipped; an empty string still gives "k=". Pairs follow the
				// map's iteration order, and the prefix is added only when at least one pair was
				// written.
				if (entry.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return sb.length() == 0 ? "" : prefix + sb;
	}

	private static String withAppInfo(String url, boolean appInfo) {
		return appInfo ? join(url, "app=" + encode(BaseAppManager.getInstance().getAppInfo())) : url;
	}

	private static String join(String url, String query) {
		if (TextUtils.isEmpty(query))
			return url;
		if (!url.contains("?"))
			return url + "?" + query;
		// a with b=2 gives a?b=2, a?x=1 gives a?x=1&b=2, and a? or a?x=1& get b=2 appended
		// directly.
		return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
