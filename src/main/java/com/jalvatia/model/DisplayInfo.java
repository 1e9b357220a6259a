/*
 * Immutable holder for the display interval; ResponseParser gives 0 when displayInfo is absent.
 */
package com.jalvatia.model;

/**
 * 广告展示参数：展示时长（秒）
 */
public class DisplayInfo {
	private final int displayInterval;

	public DisplayInfo(int displayInterval) {
		this.displayInterval = displayInterval;
	}

	public int getDisplayInterval() {
		return displayInterval;
	}
}
