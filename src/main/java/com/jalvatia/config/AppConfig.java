/*
 * Holds the test-mode flag and moves URLs onto the server named by the jalvatia.server system
 * property.
 */
package com.jalvatia.config;

/**
 * SDK配置：测试模式；服务器地址（系统属性 jalvatia.server，设置后替换代码中各主机）
 */
public class AppConfig {
	public static boolean testMode = false;

	public static final String SERVER_SETTING = "jalvatia.server";

	public static String host(String url) {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || server.length() == 0) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart < 0 ? "/" : url.substring(pathStart));
	}
}
