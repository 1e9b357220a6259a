package com.ads.adlib_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class WebAd extends WebView {

	private boolean isFresh;
	Context context;
	@SuppressWarnings("unused")
	private boolean loaded = false;
	private AdData ad;

	public WebAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public WebAd(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WebAd(Context context, AdData ad, boolean isFresh) {
		super(context);
		this.ad = ad;
		this.context = context;
		this.isFresh = isFresh;

		float width = this.ad.getWidth();
		float height = this.ad.getHeight();
		// Both 0 means wrap content; when neither side is positive and they are not both 0, no
		// layout params are set here.
		if (width == 0 && height == 0) {
			this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else if (width > 0 || height > 0) {
			// Example: a 320 x 50 dp ad at density 1.5 gives 480 x 75 pixels. This branch needs an
			// Activity context for the cast.
			float scaledDensity = ((Activity) this.context).getResources().getDisplayMetrics().density;
			AdConfig.scaledWidth = (int) (scaledDensity * width);
			AdConfig.scaledHeight = (int) (scaledDensity * height);
			setLayoutParams(new RelativeLayout.LayoutParams((int) AdConfig.scaledWidth, (int) AdConfig.scaledHeight));

		}
		setBackgroundColor(Color.TRANSPARENT);
		// set the scroll bar cannot scroll
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = this.getSettings();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginsEnabled(false);
		} else {
			webSettings.setPluginsEnabled(true);

		} // 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		// 加载网络图片
		webSettings.setBlockNetworkImage(false);
		webSettings.setAllowFileAccess(true);
		// Unlike FullAd, the page is never served from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.setWebViewClient(new WebAdWebViewClient(this));
		String uri = ad.getUri();
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			uri = "http://" + uri;
		}
		loadUrl(uri);
	}

	// 解析链接查询串中的adid、action和flag参数
	static AdAction parseAction(String url) {
		AdAction action = null;
		// Same parsing as FullAd.parseAction: keys match by prefix, and the result is null when
		// the URL has no ?.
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

	public final AdData getAd() {
		return ad;
	}
}
