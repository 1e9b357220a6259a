/*
 * Plain holder for one installsofts row, with a getter and setter for each field except time,
 * which can only be set.
 */
package com.ads.adlib_android;

/**
 * installsofts表的一条记录：CPA扣费地址、包名、日期、广告ID、下载地址
 */
public final class InstallSoftEntity {
	/**
	 * Holds the CPA fee address, which is stored in the pkguri column.
	 */
	private String feeUri;
	private String pkgName;
	private String time;
	private int adid;
	private String downloadUri;

	public final String getFeeUri() {
		return feeUri;
	}

	public final void setFeeUri(String feeUri) {
		this.feeUri = feeUri;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final int getAdid() {
		return adid;
	}

	public final void setAdid(int adid) {
		this.adid = adid;
	}

	public final String getDownloadUri() {
		return downloadUri;
	}

	public final void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}
}
