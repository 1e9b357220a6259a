/*
 * Mutable holder for the parameters of one ad fetch. The request threads fill it from DeviceInfo,
 * AdConfig and LocationTracker, then pass it to AdUtils.buildPostParams. Fields keep their
 * defaults until set: the SDK version from AdConfig at construction, mode 1, retry count 0, an
 * empty description and last position -1.
 */
package com.ads.adlib_android;

/**
 * 获取广告的请求参数
 */
public final class AdRequest {
	
	private String deviceId;

	private int adSlot;

	private long timestamp;

	/**
	 * Assigned from AdConfig.sdkVersion when the object is built, so a later reassignment of the
	 * static does not change a request that already exists.
	 */
	private String sdkVersion = AdConfig.sdkVersion;

	/**
	 * Only two values are reachable: 1 by default and 2 after setFullScreen(). No setter accepts
	 * any other value.
	 */
	private byte requestMode = 1;

	/**
	 * There is no setter; reset() is the only writer and sets it back to 0.
	 */
	private byte retryCount = 0;

	private String description = "";

	/** 移动设备的型号 */
	private String deviceModel;

	/** 移动设备的操作系统版本 */
	private String osVersion;

	/** 运营商类型 */
	private byte adFormat = -1;

	/** 网络状态 */
	private byte networkType;

	/** 获取到的位置信息的类型，1为定位所得，2为基站，未获得的话为-1 */
	private byte locationType;

	/** 经纬度 */
	private double latitude, longitude;

	/** 上次使用的位置 */
	private int lastPosition = -1;

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final byte getRequestMode() {
		return requestMode;
	}

	public final byte getRetryCount() {
		return retryCount;
	}

	public final String getDeviceModel() {
		return deviceModel;
	}

	public final void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final byte getAdFormat() {
		return adFormat;
	}

	public final void setAdFormat(byte adFormat) {
		this.adFormat = adFormat;
	}

	public final String getSdkVersion() {
		return sdkVersion;
	}

	public final byte getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(byte networkType) {
		this.networkType = networkType;
	}

	public final byte getLocationType() {
		return locationType;
	}

	public final void setLocationType(byte locationType) {
		this.locationType = locationType;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final int getLastPosition() {
		return lastPosition;
	}

	public final void setLastPosition(int lastposition) {
		this.lastPosition = lastposition;
	}

	/**
	 * Switches requestMode from 1 to 2. FullAdRequestThread calls this; AdRequestThread does not.
	 */
	public final void setFullScreen() {
		requestMode = 2;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getAdSlot() {
		return adSlot;
	}

	public final void setAdSlot(int adChannel) {
		this.adSlot = adChannel;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Clears only retryCount; every other field keeps its value.
	 */
	public final void reset() {
		retryCount = 0;
	}

}
