/*
 * Receives the full-screen ad HTML on the request thread, stores it and the request's orientation
 * in static fields of CustomFullAdView, and hands it to the view's handler as message 0.
 */
package com.jalvatia.view;

import android.os.Message;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringCallback;
import com.jalvatia.request.FullScreenAdRequest;

/**
 * 全屏广告：请求到的页面HTML缓存起来，交给主线程显示
 */
final class FullAdRequestListener implements StringCallback {
	final CustomFullAdView view;
	final FullScreenAdRequest request;
	final boolean needToShow;

	FullAdRequestListener(CustomFullAdView view, FullScreenAdRequest request, boolean needToShow) {
		this.view = view;
		this.request = request;
		this.needToShow = needToShow;
	}

	@Override
	public void onReturn(String html) {
		CustomFullAdView.cachedHtml = html;
		CustomFullAdView.lastOrientation = request.getOSR();
		Message message = Message.obtain(view.handler, 0);
		message.obj = html;
		// arg1 carries needToShow, which FullAdHandler turns into the second argument of showHtml.
		message.arg1 = needToShow ? 1 : 0;
		view.handler.sendMessage(message);
	}

	@Override
	public void onReturnError(final PBException error) {
		// Errors are posted only if a listener is set when they arrive.
		if (view.adListener != null) {
			view.handler.post(new Runnable() {
				@Override
				public void run() {
					view.adListener.onFailedToReceiveAd(error);
				}
			});
		}
	}
}
