package com.renlerio.szsapk.ui.note;

/**
 * 刷新Banner接口
 */
public interface RefreshBannerListener {

	/**
	 * 刷新Banner
	 */
	void bannerRefresh();
}
