/*
 * Immutable holder for one ad's HTML, taken from one contents entry.
 */
package com.jalvatia.model;

/**
 * 广告内容：HTML
 */
public class AdContent {
	private final String html;

	public AdContent(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}
}
