/*
 * Keeps a fixed ad slot filled by requesting ads on a schedule and showing each one as HTML or as
 * an AdMob banner. loadAd throttles requests and sends them with GET through the JalvaTia
 * singleton. showWebAd and showAdMobAd each update the intervals and call scheduleRefresh, which
 * posts FixedAdRefreshTask for the next request and optionally FixedAdHideTask; destroy cancels
 * both. HTML ads alternate between two WebViews, and a screen-state receiver is registered only
 * while the window is visible. The throttle time and the last cached ad are static and shared by
 * every instance.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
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
import com.jalvatia.model.DisplayInfo;
import com.jalvatia.model.ResponseParser;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.listener.AdListener;
import com.jalvatia.request.FixedAdRequest;

public class FixedAdView extends RelativeLayout {

	private JalvaTia jalvaTia; // JalvaTia inst
	Context context;
	AdListener adListener;
	boolean showing = false;
	boolean destroyed = false;
	/**
	 * Seconds between requests; setRequestInterval floors it at 16, and server mode floors it at
	 * 30.
	 */
	int requestInterval = JalvaTia.DEFAULT_REQUEST_INTERVAL;
	int displayInterval = Integer.MAX_VALUE; // default never hidden
	Handler handler = new Handler();
	WebView webView;
	WebView secondWebView;
	private AdView adMobView;
	private FixedAdRefreshTask requestTask;
	private FixedAdHideTask timeoutTask;
	/**
	 * Milliseconds of the last request sent by any instance, used for the 16-second throttle in
	 * loadAd.
	 */
	private static long lastLoadTime = 0;
	/**
	 * Last ad passed to showCachedAd; loadAd shows it again inside the throttle window when its
	 * status is 0.
	 */
	static ResponseParser cachedAd = null;
	FixedAdRequest request;
	private FixedAdScreenReceiver screenReceiver = new FixedAdScreenReceiver(this);
	int currentView = 0; // 0-none 1-first webview 2-second webview
	/**
	 * When true, loadAd requests only while the request's activity is on top; when false it only
	 * schedules a refresh.
	 */
	boolean foregroundOnly = true;

	public FixedAdView(Context context) {
		super(context, null);
		initView(context);
	}

	public FixedAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The next request is always posted after requestInterval seconds, whatever interval is;
	 * interval only sets the hide delay, and Integer.MAX_VALUE means no hide task. Existing tasks
	 * are reused and their pending posts removed, so at most one of each is queued. Nothing is
	 * scheduled before a request has been loaded.
	 */
	final void scheduleRefresh(int interval, boolean admob) {
		if (request != null) {
			if (requestTask == null)
				requestTask = new FixedAdRefreshTask(this);
			else {
				handler.removeCallbacks(requestTask);
			}
			handler.postDelayed(requestTask, requestInterval * 1000);
			if (interval != Integer.MAX_VALUE) {
				if (timeoutTask == null)
					timeoutTask = new FixedAdHideTask(this, admob);
				else
					handler.removeCallbacks(timeoutTask);
				// Large seconds overflow when multiplied, e.g. 3000000 * 1000 wraps to
				// -1294967296, so negative products are posted at Integer.MAX_VALUE instead.
				if (interval * 1000 < 0)
					handler.postDelayed(timeoutTask, Integer.MAX_VALUE);
				else
					handler.postDelayed(timeoutTask, interval * 1000);
			}
		}
	}

	private void initView(Context context_) {
		jalvaTia = JalvaTia.getInstance(context_);
		this.context = context_;
		adListener = null;
		setPadding(0, 0, 0, 0);
		ViewGroup.MarginLayoutParams vglp = new MarginLayoutParams(0, 0);
		vglp.setMargins(0, 0, 0, 0);
		LayoutParams lp = new LayoutParams(vglp);
		lp.setMargins(0, 0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(lp);
	}

	/**
	 * Builds the first WebView once and reuses it; the chrome client and layout params are
	 * replaced on every call.
	 */
	private void ensureWebView(LayoutParams lp) {
		if (webView == null) {
			webView = new WebView(context);
			webView.setBackgroundColor(Color.TRANSPARENT);
			WebSettings st = webView.getSettings();
			st.setJavaScriptEnabled(true);
			st.setJavaScriptCanOpenWindowsAutomatically(true);
			st.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setWebViewClient(new FixedAdWebViewClient(this));
		}
		webView.setWebChromeClient(new FixedAdChromeClient(this));
		webView.setLayoutParams(lp);
	}

	/**
	 * Listens for screen off, screen on and user present while the window is visible.
	 */
	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);
	}

	/**
	 * Same setup as ensureWebView, but for the alternate WebView with its own clients.
	 */
	private void ensureSecondWebView(LayoutParams lp) {
		if (secondWebView == null) {
			secondWebView = new WebView(context);
			secondWebView.setBackgroundColor(Color.TRANSPARENT);
			WebSettings st = secondWebView.getSettings();
			st.setJavaScriptEnabled(true);
			st.setJavaScriptCanOpenWindowsAutomatically(true);
			st.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			secondWebView.setHorizontalScrollBarEnabled(false);
			secondWebView.setVerticalScrollBarEnabled(false);
			secondWebView.setWebViewClient(new FixedAdSecondWebViewClient(this));
		}
		secondWebView.setWebChromeClient(new FixedAdSecondChromeClient(this));
		secondWebView.setLayoutParams(lp);
	}

	private void showCachedAd(final ResponseParser ad) {
		cachedAd = ad;
		handler.post(new FixedAdShowTask(this, ad));
	}

	/**
	 * Exceptions are ignored, e.g. when the receiver is not currently registered.
	 */
	private void unregisterScreenReceiver() {
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {

		}
	}

	final void showWebAd(ResponseParser ad) {
		String html = ad.getContents()[0].getHtml();
		// Empty HTML shows nothing, but the intervals are still updated and the next refresh is
		// scheduled.
		if (!TextUtils.isEmpty(html)) {
			String sz = ad.getAdSize();
			LayoutParams lp = null;
			if (!TextUtils.isEmpty(sz)) {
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
			showing = true;
			// Alternates views: from none or the second view it loads into the first, and from the
			// first into the second, so successive ads go 1, 2, 1, 2.
			if (currentView == 0 || currentView == 2) {
				currentView = 1;
				ensureWebView(lp);
				webView.loadDataWithBaseURL(ad.getBaseUrl(), html, "text/html", "UTF-8",
						null);
			} else {
				currentView = 2;
				ensureSecondWebView(lp);
				secondWebView.loadDataWithBaseURL(ad.getBaseUrl(), html, "text/html",
						"UTF-8", null);
			}
			if (adListener != null)
				adListener.onPresentScreen();
		}
		updateIntervals(ad);
		scheduleRefresh(displayInterval, false);
	}

	/**
	 * A missing AdMob library only updates intervals and schedules the next refresh; a
	 * non-Activity context schedules nothing.
	 */
	final void showAdMobAd(ResponseParser ad) {
		try {
			Class.forName("com.google.ads.AdView");
		} catch (ClassNotFoundException e) {
			Log.e("FixedAdView",
					"Google AdMob jar is not in project dependency,make sure you have put it in.");
			updateIntervals(ad);
			scheduleRefresh(displayInterval, false);
			return;
		}
		if (context instanceof Activity) {
			if (AuthUtils.isLargeScreen(context))
				adMobView = new AdView((Activity) context,
						AdSize.IAB_LEADERBOARD, JalvaTia.getInstance(context)
								.getAdMobID());
			else {
				adMobView = new AdView((Activity) context, AdSize.BANNER,
						JalvaTia.getInstance(context).getAdMobID());
			}
			removeAllViews();
			addView(adMobView);
			setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest();

			adMobView.setAdListener(new FixedAdMobListener(this));
			adMobView.loadAd(adRequest);
			updateIntervals(ad);
			scheduleRefresh(displayInterval, false);
		}
	}

	/**
	 * Reports whether the keyguard is in restricted input mode, that is, whether the lock screen
	 * is showing.
	 */
	final boolean isKeyguardLocked() {
		// get the keyguard manager
		KeyguardManager kgMgr = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// check the keyguard lock state
		boolean showing = kgMgr.inKeyguardRestrictedInputMode();
		return showing;
	}

	/**
	 * Outside server mode, or without display info, the values from the setters stay unchanged;
	 * e.g. an impression interval of 20 and a display interval of 45 give 30 and 45.
	 */
	private void updateIntervals(ResponseParser ad) {
		if (JalvaTia.getInstance(context).isServerMode()) {
			// Server mode only. The request interval comes from JalvaTia and the display interval
			// from the ad, both floored at 30 seconds.
			DisplayInfo impInter = ad.getDisplayInfo();
			if (impInter != null) {
				requestInterval = jalvaTia.getImpressInterval();
				if (requestInterval < 30) {
					requestInterval = 30;
				}
				displayInterval = impInter.getDisplayInterval();
				if (displayInterval < 30) {
					displayInterval = 30;
				}
			}
		}
	}

	/**
	 * Cancels both scheduled tasks before dropping the views, so no refresh or hide runs
	 * afterwards; loadAd clears destroyed again.
	 */
	public void destroy() {
		if (requestTask != null) {
			handler.removeCallbacks(requestTask);
			requestTask = null;
		}
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
		this.removeAllViews();
		if (webView != null) {
			webView.stopLoading();
			webView = null;
		}
		if (secondWebView != null) {
			secondWebView.stopLoading();
			secondWebView = null;
		}
		showing = false;
		this.setVisibility(View.GONE);
		destroyed = true;
	}

	public boolean isShowing() {
		return showing;
	}

	public void loadAd(FixedAdRequest request) {
		// Below API level 10 the listener is told ads are unsupported and nothing is requested.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (adListener != null) {
				handler.post(new FixedAdUnsupportedNotifier(this));
			}
		} else {
			if (DeviceInfo.getInstance() == null && context != null)
				DeviceInfo.init(context.getApplicationContext(), true);
			destroyed = false;
			this.request = request;
			// Without foreground-only mode nothing is requested now; only a refresh is scheduled.
			if (!foregroundOnly) {
				scheduleRefresh(requestInterval, false);
			} else {
				Activity a = request.getActivity();
				if (a == null || AuthUtils.isActivityOnTop(a, a.getComponentName())) {

					long now = System.currentTimeMillis();
					// requests within 16 seconds reuse the cached ad
					if (now - lastLoadTime < 16000) {
						// Within the window with nothing cached, FixedAdThrottledNotifier is
						// posted and no request is sent; a cached ad with a nonzero status falls
						// through to a fresh request.
						if (cachedAd == null) {
							this.request = request;
							handler.post(new FixedAdThrottledNotifier(this));
							return;
						} else if (cachedAd.getStatus() == 0) {
							showCachedAd(cachedAd);
							return;
						}
					}
					lastLoadTime = now;
					jalvaTia.request(request, "GET", new FixedAdRequestCallback(this));
				} else {
					// When the activity is not on top, a refresh is scheduled instead of
					// requesting now.
					scheduleRefresh(requestInterval, false);
				}
			}
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			registerScreenReceiver();
		} else {
			unregisterScreenReceiver();
		}
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Seconds, floored at 30, e.g. 10 becomes 30; in server mode each ad's display info overwrites
	 * it.
	 */
	public void setDisplayInterval(int interval) {
		if (interval < 30) {
			interval = 30;
		}
		this.displayInterval = interval;
	}

	/**
	 * Seconds, floored at the same 16 seconds as the load throttle, e.g. 5 becomes 16.
	 */
	public void setRequestInterval(int interval) {
		if (interval < 16) {
			interval = 16;
		}
		this.requestInterval = interval;
	}
}
