/*
 * Callbacks that FeeRequestThread passes to HttpPoster.postWithListener along with its fee post.
 */
package com.ads.adlib_android;

/**
 * CPA路线post处理事件接口
 */
public interface PostDataListener {
	void resetPackageName();

	void deleteInstallSoft(String packageName, String adid, String downloadUri);
}
