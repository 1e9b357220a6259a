/*
 * A full-size white layout that, on show, loads the promotion page for this app id in a
 * JavaScript-enabled web view, with a close button at top right. A tap on the close button hands
 * the view to JalvaTia.closeInnerAd.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig;

/**
 * 应用内推广：推广页面与关闭按钮，关闭后移出窗口
 */
public class InnerAdView extends FrameLayout {
	private final Activity activity;
	WebView webView;

	public InnerAdView(Activity activity) {
		super(activity);
		this.activity = activity;
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Each call adds a new web view and close button on top of any earlier ones.
	 */
	public void show() {
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView close = new ImageView(activity);
		// The close image is looked up by name in the host app's package, so that app must provide
		// a drawable named jalvatia_btn_close.
		close.setImageResource(getResources().getIdentifier("jalvatia_btn_close", "drawable", activity.getPackageName()));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JalvaTia.getInstance(activity).closeInnerAd(activity, InnerAdView.this);
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		webView.loadUrl(AppConfig.host("http://api.adserver.example/mrg/inner/") + "?app=" + JalvaTia.getAppID());
	}
}
