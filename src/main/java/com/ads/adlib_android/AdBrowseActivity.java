/*
 * Shows an ad landing page in an in-app browser built entirely in code: a toolbar with back and
 * forward buttons and an address field, a horizontal progress bar, and a WebView filling the rest.
 * onCreate reads the page address and the fee parameters from the launching intent, builds the
 * views, then loads the page through openUrl. The WebView client, chrome client, download listener
 * and address field key listener each receive this activity. handleFeeSent and handleLoadError
 * only set the feeSent and feeCancelled flags.
 */
package com.ads.adlib_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 广告落地页浏览器：地址栏、后退/前进、进度条，页面加载完成后发送一次点击扣费
 */
public class AdBrowseActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so the four toolbar images are loaded once per process and shared by every instance.
	 */
	static Bitmap backImage, backDisabledImage, forwardImage, forwardDisabledImage;

	String logTag = "AdBrowseActivity";
	WebView webView;
	EditText urlText;
	ImageButton backButton;
	ImageButton forwardButton;
	ProgressBar progressBar;
	String browseUrl;
	String feeUri;
	/**
	 * feeSource carries the ad id and feeFlag the click flag, both put by ClickTracker; a missing
	 * extra reads as 0.
	 */
	int feeSource;
	int feeFlag;
	boolean feeSent = false;
	boolean feeCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		browseUrl = intent.getStringExtra("browseUrl");
		feeUri = intent.getStringExtra("feeUri");
		feeSource = intent.getIntExtra("feeSource", 0);
		feeFlag = intent.getIntExtra("feeFlag", 0);
		// Only backImage is tested, so the four images are loaded and kept together.
		if (backImage == null) {
			backImage = AdUtils.loadBitmap("back.png");
			backDisabledImage = AdUtils.loadBitmap("back_disabled.png");
			forwardImage = AdUtils.loadBitmap("forward.png");
			forwardDisabledImage = AdUtils.loadBitmap("forward_disabled.png");
		}

		backButton = new ImageButton(this);
		// Both buttons start disabled with their disabled images, since a fresh WebView has no
		// history to move through.
		backButton.setImageBitmap(backDisabledImage);
		backButton.setEnabled(false);
		backButton.setOnClickListener(this);
		forwardButton = new ImageButton(this);
		forwardButton.setImageBitmap(forwardDisabledImage);
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(this);
		urlText = new EditText(this);
		urlText.setSingleLine(true);
		urlText.setOnKeyListener(new AdBrowseKeyListener(this));
		LinearLayout toolbar = new LinearLayout(this);
		toolbar.addView(backButton);
		toolbar.addView(forwardButton);
		// A width of 0 with weight 1 gives the address field all the toolbar width left after the
		// two buttons.
		toolbar.addView(urlText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdBrowseWebViewClient(this));
		webView.setWebChromeClient(new AdBrowseChromeClient(this));
		webView.setDownloadListener(new AdDownloadListener(this));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(toolbar);
		layout.addView(progressBar);
		// A height of 0 with weight 1 gives the WebView all the vertical space below the toolbar
		// and progress bar.
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		openUrl(browseUrl);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			webView.goBack();
		} else if (v == forwardButton) {
			webView.goForward();
		}
	}

	final void openUrl(String url) {
		if (url == null || "".equals(url.trim())) {
			return;
		}
		url = url.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		webView.loadUrl(url);
	}

	/** 点击扣费已发送，不再重复 */
	final void handleFeeSent() {
		feeSent = true;
	}

	/** 页面加载出错时不再扣费 */
	final void handleLoadError() {
		feeCancelled = true;
	}
}
