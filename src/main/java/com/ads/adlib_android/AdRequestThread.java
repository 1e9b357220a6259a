/*
 * Runs one background fetch of a banner ad. When AdQueue holds fewer than three ads, it fills an
 * AdRequest from DeviceInfo, AdConfig, the LocationTracker reading and the stored last position,
 * posts it with HttpPoster, parses the reply and enqueues it. Outcomes reach the UI only as
 * Handler messages 200, 300 or 400. The static context, locationTracker and handler must therefore
 * be set before start().
 */
package com.ads.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

/**
 * 请求新的广告内容
 */
public final class AdRequestThread extends Thread {

	public static Context context;

	public static LocationTracker locationTracker;

	public static Handler handler;

	public static boolean running = false;

	private static String tag = "requestfreshad";

	private final int queueLimit = 100;

	// 通过handler发送消息
	private static void sendMessage(Message m) {
		AdUtils.logInfo(tag, "sendMessage(int what) -- the what is:" + m.what);
		handler.sendMessage(m);
	}

	// 线程体
	@Override
	public final void run() {
		running = true;
		AdUtils.logInfo(tag, "run() aqueue.length" + AdQueue.size());
		try {
			// With three or more ads already queued, no network call is made and message 200 is
			// sent at once.
			if (AdQueue.size() < 3) {
				AdUtils.logInfo(tag, "run() -- aqueue.getLength() < aqueue.LENGTH");
				requestAdFromServer();
			} else {
				AdUtils.logInfo(tag, "run() -- this will send success message");
				sendMessage(handler.obtainMessage(200));
			}
		} catch (Exception e) {
			// Any exception from the fetch ends here as message 300, for example a non-numeric
			// stored last position failing parseInt. The finally block resets running either way.
			sendMessage(handler.obtainMessage(300));

		} finally {
			running = false;
		}
	}

	// 从服务器请求广告，并将其加入内存缓存
	private void requestAdFromServer() throws Exception {
		String prefix = "requestAdFromServer() -- ";
		AdUtils.logInfo(tag, prefix);
		AdUtils.logInfo(tag, prefix + "requestHead...");
		AdUtils.logInfo(tag, "getParamters()");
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
		adReq.setDescription(AdConfig.channel);
		adReq.setLastPosition(Integer.parseInt(AdUtils.getSetting(this.context, "lastposition")));
		InputStream instr = HttpPoster.postForm(
				AdConfig.host() + "/AdShowService.asmx/GetAd3",
				AdUtils.buildPostParams(adReq));
		if (instr != null) {
			AdUtils.logDebug(tag, prefix + "Enqueue requestHead success !!");
			String adBodyStr = AdUtils.streamToString(instr);
			
			AdData ad = AdHeadParser.parseAdHead(adBodyStr);
			if (ad != null) {
				//保存服务器返回的上次使用的位置
				AdUtils.saveSetting(this.context, "lastposition", String.valueOf(ad.getLastPosition()));
				// A negative id is reported but never queued. An id of -2 sends message 400 with
				// the show time as obj, and any other negative id sends 200. ad is then nulled so
				// the enqueue block below is skipped.
				if (ad.getAdId() < 0) {
					AdUtils.logWarn(tag, prefix + "adHead.getAdId():" + ad.getAdId() + "");
					AdUtils.notifyAdAccepted(ad.getAdId());
					//广告标识为-2时发送400消息
					if (ad.getAdId() == -2) {
						Message m = new Message();
						m.what = 400;
						m.obj = ad.getShowTime();
						sendMessage(m);// 发通知
					} else {
						sendMessage(handler.obtainMessage(200));
					}
					//广告标识小于0时不加入队列
					ad = null;
				}
			} else {
				sendMessage(handler.obtainMessage(300));
			}
			if (ad != null) {
				// Tokens in the click URL are substituted before the ad is stored, so queued ads
				// carry the final URL.
				ad.setClickUrl(AdUtils.replaceUrlTokens(ad.getClickUrl()));
				ad.setUri(ad.getUri());
				// 将广告加入队列
				AdQueue.enqueue(ad);
				sendMessage(handler.obtainMessage(200));
				AdUtils.notifyAdAccepted(ad.getAdId());
			}
		} else {
			AdUtils.logDebug(tag, prefix + " the adBodyStr is null ! the request is failed");
			sendMessage(handler.obtainMessage(300));
		}
	}
}
