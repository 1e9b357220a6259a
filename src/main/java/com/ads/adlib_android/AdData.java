/*
 * Holds one ad's settings as plain fields with getters and setters: its page URI, how many more
 * times the queue may hand it out, how long it shows, its size in dp and the URLs used on click
 * and for reporting. AdQueue lowers turns on each dequeue, AdView compares loadTime with showTime
 * to time the next request, and WebAd sizes itself from width and height.
 */
package com.ads.adlib_android;

import java.text.SimpleDateFormat;

public final class AdData {
	private String uri;
	/**
	 * Remaining times AdQueue.dequeue may return this ad; it is decremented before the check, so a
	 * value of 1 is served once more and then removed.
	 */
	private int turns;
	private int showTime;
	private int adType;
	private int adId;
	/**
	 * Milliseconds on the System.currentTimeMillis clock, since AdView subtracts it from that
	 * clock together with showTime * 1000, which makes showTime a count of seconds.
	 */
	private long loadTime;
	/**
	 * Width and height stay 0 unless set; WebAd treats both at 0 as wrap content.
	 */
	private int width = 0;
	private int height = 0;
	private int lastPosition;
	private String htmlUrl;
	private String clickUrl;

	private boolean valid;

	private String actionUrl;
	static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	public final void setWidth(int width) {
		this.width = width;
	}



	public final void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}

	public final void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}



	public final boolean isValid() {
		return valid;
	}



	public final long getLoadTime() {
		return loadTime;
	}

	public final void setHeight(int height) {
		this.height = height;
	}



	public final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public final int getWidth() {
		return width;
	}

	public final void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}



	public final void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}


	public final int getHeight() {
		return height;
	}


	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	public final String getActionUrl() {
		return actionUrl;
	}

	public final void setShowTime(int showTime) {
		this.showTime = showTime;
	}



	public final int getLastPosition() {
		return lastPosition;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final void setTurns(int turns) {
		this.turns = turns;
	}

	public final String getHtmlUrl() {
		return htmlUrl;
	}


	public final void setAdType(int adType) {
		this.adType = adType;
	}



	public final int getAdId() {
		return adId;
	}

	public final int getShowTime() {
		return showTime;
	}

	public final int getTurns() {
		return turns;
	}




	public final String getUri() {
		return uri;
	}

	@Override
	public final String toString() {
		return "AdId:" + String.valueOf(adId) + "\nShowTime:" + String.valueOf(showTime) + "\nTurns:" + String.valueOf(turns) + "\nAdType:"
				+ String.valueOf(adType) + "\nLastPosition:" + String.valueOf(lastPosition) + "\nUri:" + uri;
	}
}
