/*
 * Callback for full-screen ad clicks, reporting the clicked view's id.
 */
package com.ads.adlib_android;

/**
 * 全屏广告点击回调：关闭按钮与返回键
 */
public interface AdListener {
	void OnClickAd(int viewId);
}
