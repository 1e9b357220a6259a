package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.view.BaseWebView;

/**
 * 充值
 */
public class PayWebViewActivity extends BaseFragmentActivity {

	private BaseWebView webView;
	private ProgressBar pb;
	private String url, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.base_web_view_layout);
		this.parseIntent(this.getIntent());
		this.initView();
		this.initWebView();
	}

	/**
	 * 解析Intent
	 * 
	 * @param intent
	 */
	private void parseIntent(Intent intent) {
		if (null != intent) {
			url = intent.getStringExtra(INTENT.URL.name());
			title = intent.getStringExtra("title");
			// Without a URL there is nothing to show, so the activity finishes and reports an
			// unknown result.
			if (TextUtils.isEmpty(url)) {
				this.finish();
				showToast(R.string.error_unknow_result);
			}
			// An empty title hides the action bar instead of showing a blank one.
			if (TextUtils.isEmpty(title)) {
				this.getSupportActionBar().hide();
			} else
				this.getSupportActionBar().setTitle(title);
		}
	}

	private void initView() {
		webView = (BaseWebView) this.findViewById(R.id.base_web_view);
		pb = (ProgressBar) this.findViewById(R.id.base_web_progress);
	}

	private void initWebView() {
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d("PayWebViewActivity", url);
				parseUrl(view, url);
				// Returning true stops the WebView's own navigation, so parseUrl() alone decides
				// whether the link is loaded.
				return true;
			}
		});

		webView.loadUrl(url);
	}

	/**
	 * Parse url
	 * 
	 * @param view
	 * @param url
	 */
	private void parseUrl(WebView view, String url) {
		if (url.startsWith("callback://")) {
			JsonParser parsers = new JsonParser();
			JsonObject jo = parsers
					.parse(url.substring("callback://".length(), url.length()))
					.getAsJsonObject();

			if (jo != null && !jo.isJsonNull()) {
				int type = jo.get("type").getAsInt();
				switch (type) {
				case 6:
					String evt = jo.get("event").getAsString();
					if (TextUtils.equals(evt, "closeModal")) {
						this.finish();
					}
					break;
				default:
					break;
				}
			}
		} else {
			view.loadUrl(url);
		}
	}

}
