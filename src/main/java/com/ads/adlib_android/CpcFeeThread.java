/*
 * Sends one CPC fee request on its own thread. run builds the request URL from the fee address, ad
 * id, action flag and fee type. It splits that URL at the question mark and posts the query part
 * as the body to the part before it. A null or empty address sends nothing, and exceptions are
 * only printed.
 */
package com.ads.adlib_android;

/**
 * CPC路线的扣费类
 */

public final class CpcFeeThread extends Thread {
	private int adid;
	private String feeUri;
	private int actionFlag;
	private String tag = "CpcFeeThread";
	private String feeType;

	protected CpcFeeThread(int adid, String feeUri, int actionFlag, String feeType) {
		AdUtils.logInfo(tag, "CpcFeeThread(int adid, String feeuri,int actionflag)");
		this.adid = adid;
		this.feeUri = feeUri;
		this.actionFlag = actionFlag;
		this.feeType = feeType;
	}

	@Override
	public final void run() {
		if (feeUri != null && !"".equals(feeUri)) {
			try {
				String newFeeUri = AdUtils.buildRequestUrl(feeUri, adid, actionFlag, feeType);
				if (newFeeUri != null && !"".equals(newFeeUri)) {
					AdUtils.logInfo(tag, "newFeeUri : " + newFeeUri);
					String url[] = newFeeUri.split("\\?");
					HttpPoster.postBody(url[0], url[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
