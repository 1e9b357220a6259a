/*
 * WebView that renders the full-screen ad page with JavaScript, file access and normal caching,
 * filling its parent. loadAd clears pageLoaded and loads the current ad's URI, and markPageLoaded
 * sets the flag again. parseAction reads adid, action and flag from a URL's query string.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class FullAd extends WebView {
	AdData ad;
	Context context;

	boolean pageLoaded;

	protected FullAd(Context context) {
		super(context);
		pageLoaded = false;
		this.context = context;
		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(webviewParams);
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		WebSettings webSettings = getSettings();
		// Plugins are switched on only above API level 7.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginsEnabled(false);
		} else {
			webSettings.setPluginsEnabled(true);

		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		setWebViewClient(new FullAdWebViewClient(this));
		// ad is still null here, so this call only clears pageLoaded; a page loads once setAd is
		// followed by another loadAd.
		loadAd();
	}

	/**
	 * These inflation constructors skip the settings and web client set above.
	 */
	public FullAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 解析链接查询串中的adid、action和flag参数
	static AdAction parseAction(String url) {
		AdAction action = null;
		// Example: a URL ending in ?adid=12&action=open&flag=1 gives adId 12, action open and flag
		// 1; a URL without ? returns null. Keys match by prefix, and a non-numeric adid or flag
		// throws NumberFormatException.
		String[] parts = url.split("\\?");
		if (parts.length > 1) {
			action = new AdAction();
			for (String param : parts[1].split("&")) {
				if (param.startsWith("adid")) {
					action.setAdId(Integer.valueOf(param.split("=")[1]).intValue());
				} else if (param.startsWith("action")) {
					action.setAction(param.split("=")[1]);
				} else if (param.startsWith("flag")) {
					action.setFlag(Integer.valueOf(param.split("=")[1]).intValue());
				}
			}
			return action;
		}
		return action;
	}

	static void markPageLoaded(FullAd fullAd) {
		fullAd.pageLoaded = true;
	}

	protected final AdData getAd() {
		return ad;
	}

	protected final void setAd(AdData data) {
		ad = data;
	}

	protected final void loadAd() {
		pageLoaded = false;
		if (ad != null) {
			loadUrl(ad.getUri());
		}
	}
}
