/*
 * Fetches a single full-screen ad on a background thread. It builds the same AdRequest as the
 * banner thread, plus setFullScreen() and its own stored last position. A reply with a positive ad
 * id is published in AdViewFull.sharedAd and announced as message 200. A missing or unparsable
 * reply, a non-positive id and any exception send 300.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

public final class FullAdRequestThread extends Thread {

	public static Context context;
	public static LocationTracker locationTracker;
	public static Handler handler;

	protected FullAdRequestThread() {
	}

	private static void sendMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));
		AdUtils.logSdk("sendMessage..." + String.valueOf(what));
	}

	@Override
	public final void run() {
		try {
			// 从服务器请求广告
			AdUtils.logSdk("requestHead...");

			double[] lo = locationTracker.getLocationInfo();
			AdRequest adReq = new AdRequest();
			adReq.setDeviceId(DeviceInfo.deviceId);
			adReq.setAdSlot(AdConfig.adSlot);
			adReq.setTimestamp(DeviceInfo.deviceIdHash);
			adReq.reset();
			adReq.setDeviceModel(DeviceInfo.deviceModel);
			adReq.setOsVersion(DeviceInfo.osVersion);
			adReq.setAdFormat(DeviceInfo.operatorType);
			adReq.setNetworkType(DeviceInfo.networkType);
			adReq.setLocationType((byte) lo[0]);
			adReq.setLatitude(lo[1]);
			adReq.setLongitude(lo[2]);
			// Uses a separate stored key, lastpositionfull, so banner and full-screen positions
			// advance independently.
			adReq.setLastPosition(Integer.parseInt(AdUtils.getSetting(
					this.context, "lastpositionfull")));
			adReq.setFullScreen();
			adReq.setDescription(AdConfig.channel);
			InputStream instr = HttpPoster.postForm(
					AdConfig.host() + "/AdShowService.asmx/GetAd3",
					AdUtils.buildPostParams(adReq));
			if (instr == null) {
				sendMessage(300);
				AdUtils.notifyConnectFailed("adsdk full ad request error");
				return;
			} else {
				String adBodyStr = AdUtils.streamToString(instr);
				AdData ad = AdHeadParser.parseAdHead(adBodyStr);
				// An id of zero counts as failure here, while the banner thread rejects only
				// negative ids. The last position is saved only on success.
				if (ad != null && ad.getAdId() > 0) {
					// 广告请求成功
					AdViewFull.sharedAd = ad;
					AdUtils.notifyAdAccepted(ad.getAdId());
					AdUtils.saveSetting(this.context, "lastpositionfull",
							String.valueOf(ad.getLastPosition()));
					// 通知广告请求成功
					sendMessage(200);
				} else if (ad != null) {
					AdUtils.notifyConnectFailed("request succeed by adid :"
							+ ad.getAdId());
					sendMessage(300);
				} else {
					sendMessage(300);
				}
				return;
			}

		} catch (Exception e) {
		}

		// Reached only after the empty catch swallowed an exception, since both normal paths
		// return earlier.
		sendMessage(300);
	}
}
