/*
 * Shows one event-triggered ad inside a centered RelativeLayout, either as HTML in a WebView or as
 * an AdMob banner. loadAd throttles requests, and sendRequest posts them through the JalvaTia
 * singleton with an EventAdRequestCallback. handleAd routes each parsed response by its ad source:
 * web ads go to EventAdHandler as a message, and showWebAd builds the WebView and schedules
 * EventAdDismissTask, which hideAd cancels. The last load time and the last ad with a size are
 * static, so every instance of this class shares the throttle and the cache.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jalvatia.JalvaTia;
import com.jalvatia.model.ResponseParser;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.request.EventAdRequest;

public class EventAdView extends RelativeLayout {
	private JalvaTia jalvaTia = null; // JalvaTia inst
	Context context = null;
	WebView webView = null;
	AdListener adListener = null;
	AdView adMobView = null;
	Runnable dismissTask = null;
	private boolean showing = false;
	/**
	 * Seconds the ad stays up when not in server mode; the default overflows to a negative delay
	 * in showWebAd and is then posted as Integer.MAX_VALUE.
	 */
	private int displayInterval = Integer.MAX_VALUE; // default not dismiss
	Handler handler = new EventAdHandler(this);

	/**
	 * Wall-clock milliseconds of the last request sent by any instance, compared against the
	 * 16-second window in loadAd.
	 */
	private static long lastLoadTime = 0;
	/**
	 * Last response that had an ad size, reused by loadAd inside the throttle window when its
	 * status is 0.
	 */
	static ResponseParser cachedAd = null;

	public EventAdView(Context context) {
		super(context);
		initView(context);
	}

	public EventAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EventAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Checks by reflection that the AdMob classes are present and reports a missing library to the
	 * listener as error -400. The banner is built only when the context is an Activity; otherwise
	 * nothing happens. interval is passed on to EventAdMobListener.
	 */
	private void loadAdMobBanner(int interval) {
		try {
			Class.forName("com.google.ads.AdView");
		} catch (ClassNotFoundException e) {
			Log.e("EventAdView",
					"Google AdMob jar is not in project dependency,make sure you have put it in.");
			if (adListener != null) {
				adListener.onFailedToReceiveAd(new PBException(
						-400, "admob error"));
			}
			return;
		}
		if (context instanceof Activity) {
			removeAllViews();
			// Large screens get the leaderboard size, all others the standard banner.
			if (AuthUtils.isLargeScreen(context))
				adMobView = new AdView((Activity) context,
						AdSize.IAB_LEADERBOARD, JalvaTia.getInstance(context)
								.getAdMobID());
			else {
				adMobView = new AdView((Activity) context, AdSize.BANNER,
						JalvaTia.getInstance(context).getAdMobID());
			}
			addView(adMobView);
			setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest();

			adMobView.setAdListener(new EventAdMobListener(this, interval));
			adMobView.loadAd(adRequest);
		}
	}

	/**
	 * Zero-sized margin params with CENTER_IN_PARENT make the view center itself in a
	 * RelativeLayout parent.
	 */
	private void initView(Context context_) {
		jalvaTia = JalvaTia.getInstance(context_);
		this.context = context_;
		setPadding(0, 0, 0, 0);
		ViewGroup.MarginLayoutParams vglp = new ViewGroup.MarginLayoutParams(0,
				0);
		vglp.setMargins(0, 0, 0, 0);
		LayoutParams lp = new LayoutParams(vglp);
		lp.setMargins(0, 0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(lp);
	}

	private void sendRequest(EventAdRequest request) {
		Activity a = request.getActivity();
		// A request with no activity is always sent; otherwise it is sent only while that activity
		// is on top.
		if (a == null || AuthUtils.isActivityOnTop(a, a.getComponentName())) {
			// DeviceInfo is set up lazily with the application context before the first request.
			if (DeviceInfo.getInstance() == null && context != null)
				DeviceInfo.init(context.getApplicationContext(), true);
			jalvaTia.request(request, "POST", new EventAdRequestCallback(this));
		}
	}

	OnKeyListener keyListener = new EventAdKeyListener(this);

	/**
	 * Cancels the pending dismiss first so it cannot fire after the ad is gone, then hides the
	 * WebView and the whole view.
	 */
	final void hideAd() {
		if (dismissTask != null) {
			handler.removeCallbacks(dismissTask);
			dismissTask = null;
		}
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView = null;
		}
		showing = false;
		this.setVisibility(View.GONE);
	}

	final void handleAd(ResponseParser ad) {
		// Responses without an ad size are dropped and are not cached.
		if (!TextUtils.isEmpty(ad.getAdSize())) {
			cachedAd = ad;
			// A nonzero source means AdMob; the display interval comes from the ad in server mode
			// and from setDisplayInterval otherwise.
			if (ad.getAdSource() != 0) {
				boolean isServerMode = JalvaTia.getInstance(context)
						.isServerMode();
				int interval = isServerMode ? ad.getDisplayInfo().getDisplayInterval() : displayInterval;
				loadAdMobBanner(interval);
			} else {
				if (adListener != null) {
					handler.post(new EventAdReceivedNotifier(this));
				}
				// Web ads are handed to EventAdHandler as message 0 carrying the ad, so they are
				// shown on the handler's thread.
				Message _msg = Message.obtain(handler, 0);
				_msg.obj = ad;
				handler.sendMessage(_msg);
			}
		}
	}

	final void showWebAd(ResponseParser ad) {
		webView = new WebView(context);
		RelativeLayout.LayoutParams lp = null;
		String sz = ad.getAdSize();
		if (!TextUtils.isEmpty(sz)) {
			// The size is "WIDTHxHEIGHT" in pixels, e.g. "320x50" gives a 320 by 50 layout.
			String[] ss = sz.split("x");
			int w = Integer.parseInt(ss[0]);
			int h = Integer.parseInt(ss[1]);
			lp = new LayoutParams(w, h);
		} else {// no width or height, wrap content
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(lp);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(false);
		EventAdWebViewClient webViewClient = new EventAdWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		webView.setOnKeyListener(keyListener);
		webView.setWebChromeClient(new EventAdChromeClient(this));
		WebSettings st = webView.getSettings();
		st.setJavaScriptEnabled(true);
		st.setDomStorageEnabled(true);
		st.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		st.setPluginState(WebSettings.PluginState.ON);
		st.setSupportZoom(true);
		st.setBuiltInZoomControls(true);
		// Only the first content entry's HTML is loaded, resolved against the ad's base URL.
		webView.loadDataWithBaseURL(ad.getBaseUrl(), ad.getContents()[0].getHtml(), "text/html",
				"utf-8", null);
		addView(webView, lp);
		setVisibility(View.VISIBLE);

		showing = true;
		if (adListener != null)
			adListener.onPresentScreen();
		dismissTask = new EventAdDismissTask(this);
		boolean isServerMode = JalvaTia.getInstance(context).isServerMode();
		// Seconds become milliseconds; with the default Integer.MAX_VALUE the product wraps to
		// -1000, so the check below posts the dismiss at Integer.MAX_VALUE instead.
		int interval = (isServerMode ? ad.getDisplayInfo().getDisplayInterval() : displayInterval) * 1000;
		if (interval < 0) {
			interval = Integer.MAX_VALUE;
		}
		handler.postDelayed(dismissTask, interval);
	}

	public void destroy() {
		hideAd();
	}

	public boolean isShowing() {
		return showing;
	}

	public void loadAd(EventAdRequest request) {
		// Below API level 10 the listener is told the ad is unsupported and nothing is requested.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (adListener != null) {
				handler.post(new EventAdUnsupportedNotifier(this));
			}
		} else {
			long now = System.currentTimeMillis();
			// requests within 16 seconds reuse the cached ad or retry later
			if (now - lastLoadTime < 16000) {
				// A cached ad with status 0 is shown again instead of contacting the server.
				if (cachedAd != null && cachedAd.getStatus() == 0) {
					handleAd(cachedAd);
					return;
				}
				handler.postDelayed(new EventAdDelayedLoadTask(this, request), 16000);
			}
			lastLoadTime = now;
			sendRequest(request);
		}
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Seconds, floored at 30, e.g. 10 becomes 30; ignored in server mode, where the ad's own
	 * interval applies.
	 */
	public void setDisplayInterval(int interval) {
		if (interval < 30) {
			interval = 30;
		}
		this.displayInterval = interval;
	}

	/**
	 * Only stops the current page load; the ad stays visible.
	 */
	public void stop() {
		if (webView != null) {
			webView.stopLoading();
		}
	}
}
