/*
 * Wraps the info object from the app info reply. Each getter reads one key with a default, and
 * before fill runs every getter returns its default. newCount is copied during fill and can then
 * be changed apart from the JSON.
 */
package com.jalvatia;

import org.json.JSONObject;

/**
 * 应用与广告展示设置（/mrg/info/ 的 info）：广告开关、新应用数、各窗口比例
 */
public class AdSizeConfig {
	private JSONObject info;
	private int newCount;

	void fill(JSONObject info) {
		this.info = info;
		newCount = info.optInt("newCount");
	}

	public boolean isEmpty() {
		return info == null;
	}

	public double centerScale() {
		return isEmpty() ? 1 : info.optDouble("centerScale", 1);
	}

	public double bottomScale() {
		return isEmpty() ? 1 : info.optDouble("bottomScale", 1);
	}

	public double getFullScreenScale() {
		return isEmpty() ? 0.9 : info.optDouble("fullScreenScale", 0.9);
	}

	public boolean isDefaultSize() {
		// True when there is no info or the key is missing; only a value other than 1 turns it
		// off.
		return isEmpty() || info.optInt("defaultSize", 1) == 1;
	}

	public double getRecommendScale() {
		return isEmpty() ? 0.9 : info.optDouble("recommendScale", 0.9);
	}

	/** 0 广告已关闭 */
	public int getAdStatus() {
		return isEmpty() ? 0 : info.optInt("status");
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
}
