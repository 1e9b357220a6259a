/*
 * Holds the adid, action and flag values parsed from a banner click link. WebAdWebViewClient reads
 * action and flag back through getActionType and getActionValue.
 */
package com.ads.adlib_android;

/**
 * 广告点击链接 http://127.0.0.1/action?adid=&action=&flag= 中的参数
 */
public final class AdAction {
	private int adId;
	private String action;
	private int flag;

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	public final void setAction(String action) {
		this.action = action;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}

	/** 点击动作：download 直接下载，其它打开广告浏览器 */
	public final String getActionType() {
		return action;
	}

	/** 点击扣费标识 */
	public final int getActionValue() {
		return flag;
	}
}
