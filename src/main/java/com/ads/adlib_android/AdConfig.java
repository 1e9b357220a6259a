/*
 * Holds process-wide static settings that other classes read directly. The slot and channel are
 * copied into each ad request, and every AdRequest takes its default SDK version from here. host()
 * supplies the server base URL.
 */
package com.ads.adlib_android;

/**
 * adlib 全局配置
 */
public final class AdConfig {
	
	protected static String sdkVersion = "2.2.0.0";

	protected static int adSlot = -1;
	
	protected static String channel = " ";
	
	protected static int textPadding = 20;
	
	protected static String emptyText = "";
	
	protected static boolean sendEnabled = false;
	
	protected static int orientation;
	
	protected static float scaledWidth, scaledHeight;
	
	protected static float referenceWidth = 640, referenceDpi = 96;
	
	protected static int transition = AdView.RONDAM_ANIMATION;

	/** 广告服务器地址：系统属性 adlib.server，未设置时为默认主机 */
	protected static String host() {
		return System.getProperty("adlib.server", "https://show.ads.example");
	}
}
