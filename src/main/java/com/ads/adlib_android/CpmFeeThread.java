/*
 * Sends one CPM display charge on a background thread. It builds a request URL from the fee URI
 * and ad id, splits it at "?" and posts the part after the first "?" as the body to the part
 * before it. Any error is printed and dropped.
 */
package com.ads.adlib_android;

/**
 * CPM路线的展示扣费类
 */
public final class CpmFeeThread extends Thread {
	private int adid;
	private String feeUri;
	private String tag = "CpmFeeThread";

	protected CpmFeeThread(int adid, String feeuri) {
		AdUtils.logInfo(tag, "CpmFeeThread(String adid,String feeuri) -- adid: "
				+ adid + "-- feeuri: " + feeuri);
		this.adid = adid;
		this.feeUri = feeuri;
	}
	@Override
	public final void run() {
		String urls[];
		try {
			String newFeeUri = AdUtils.buildRequestUrl(feeUri, adid, 2,
					"0");
			AdUtils.logInfo(tag, "CpmFeeUri :" + newFeeUri);
			if (newFeeUri != null && !"".equals(newFeeUri)) {
				urls = newFeeUri.split("\\?");
				HttpPoster.postBody(urls[0], urls[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
