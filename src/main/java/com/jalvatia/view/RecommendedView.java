/*
 * Shows a web page of recommended apps with a close button in its top-right corner, and reports
 * each step to an optional AdListener. show() checks the network first. On first use it builds the
 * WebView and the button. It loads the page when the view is new or reload mode is on, then makes
 * the view visible. The close button only hides the view, so a later show() reuses the page
 * already loaded, and destroy() frees the WebView so the next show() builds it again.
 */
package com.jalvatia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.monitor.NetworkMonitor;

/**
 * 浮标（推荐应用）广告：推荐页面与关闭按钮，页面中的链接在浏览器中打开
 */
public class RecommendedView extends FrameLayout {
	private final Context context;
	private AdListener adListener;
	/**
	 * False by default, so the page is loaded on the first show() and kept for every later one.
	 */
	private boolean autoLoad = false;
	WebView webView;

	public RecommendedView(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.WHITE);
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	/** true：每次显示重新加载推荐页面 */
	public void setReloadMode(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public void show() {
		// Without a network the failure is reported and the view's visibility is left as it was.
		if (!NetworkMonitor.isAvailable(context)) {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_COULD_NOT_FETCH_ANY_AD_FROM_SERVERS,
						"network unavailable"));
			}
			return;
		}
		if (webView == null || autoLoad) {
			if (webView == null) {
				buildLayout();
			}
			webView.loadUrl(AppConfig.host("http://api.adserver.example/mrg/rec/") + "?app=" + JalvaTia.getAppID());
		}
		setVisibility(View.VISIBLE);
		if (adListener != null) {
			// Reported on every successful show(), whether or not the page was reloaded.
			adListener.onPresentScreen();
		}
	}

	private void buildLayout() {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating; the link goes to whatever app
				// handles it, and NEW_TASK is needed when the context is not an Activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (adListener != null) {
					adListener.onLeaveApplication();
				}
				return true;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView close = new ImageView(context);
		// The image is looked up by name in the host app's resources at run time.
		close.setImageResource(getResources().getIdentifier("jalvatia_btn_close", "drawable", context.getPackageName()));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if (adListener != null) {
					adListener.onDismissScreen();
				}
			}
		});
		// Added after the WebView, so the FrameLayout draws it on top of the page.
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void destroy() {
		removeAllViews();
		if (webView != null) {
			webView.destroy();
			// Clearing the field makes the next show() build a fresh layout.
			webView = null;
		}
	}
}
