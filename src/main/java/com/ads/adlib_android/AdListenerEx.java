/*
 * Callbacks for an accepted ad id and for a failed connection message.
 */
package com.ads.adlib_android;

/**
 * 广告状态回调：收到广告、连接失败
 */
public interface AdListenerEx {
	void OnAcceptAd(int adId);

	void OnConnectFailed(String message);
}
