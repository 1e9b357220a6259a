/*
 * Shows a web page given by the "url" argument in a WebView, with a progress bar that follows
 * loading. onCreate reads the address, onViewCreated finds the views and sets the clients, and
 * onActivityCreated registers the script bridge just before the first load. Link clicks and bridge
 * calls both go through open, which compares each target's host with the first page's. The home
 * menu item steps back through page history before it closes the activity.
 */
package com.renlerio.szsapk.ui.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlerio.szsapk.R;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.view.BaseWebView;

public class WebFragment extends BaseFragment {

	private BaseWebView wv;
	private ProgressBar pb;
	/**
	 * Address of the first page, which open compares every later link's host against.
	 */
	private String url;
	private String localHtml;

	public WebFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, url stays null and onActivityCreated loads nothing.
		Bundle bd = getArguments();
		if (bd != null) {
			url = bd.getString("url");
			if (TextUtils.isEmpty(url)) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.base_webview, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		wv = (BaseWebView) view.findViewById(R.id.base_web_view);
		pb = (ProgressBar) view.findViewById(R.id.base_web_progress);
		// Leaves a 60-pixel band above the page content, and openWebViewActivity applies the same
		// value again.
		wv.setPadding(0, 60, 0, 0);
		initWV();

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The bridge is added before loadUrl because a WebView applies added JavaScript interfaces
		// on its next page load, so the first page can see it.
		initQueryPlay();

		if (!TextUtils.isEmpty(url)) {
			wv.loadUrl(url);
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化
	 */
	public void initWV() {
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and feeds the bar directly.
				pb.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is shown again by onPageStarted, so each new load brings it back.
				pb.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				L.d("webview-onReceivedError", errorCode + "--" + description
						+ "--" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d("webview-shouldOverrideUrlLoading", url);
				open(url);
				// Returning true stops the WebView from following the link itself, and open
				// decides where the page goes.
				return true;
			}
		});

	}

	/** Pages of the first page's host load here, beside the script bridge; another site's opens in the browser. */
	private void open(String page) {
		if (TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(url).getHost()))
			wv.loadUrl(page);
		else
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
	}

	/**
	 * 注册js接口
	 */
	public void initQueryPlay() {
		// Pages reach the methods below through a global script object named lolbox.
		wv.addJavascriptInterface(new OpenDetail(getActivity()), "lolbox");
	}

	/**
	 * js处理方法
	 * 
	 *
	 */
	public class OpenDetail {
		Context context;

		OpenDetail(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openHeroDetailActivity(final String heroName) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void openWebViewActivity(final String url) {
			// Bridge methods run on a WebView background thread, so view work is posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					wv.setPadding(0, 60, 0, 0);
					open(url);
				}
			});

		}

		@JavascriptInterface
		public void screenShot() {
		}
		
		@JavascriptInterface
		public void goBack(){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Steps back only when there is history, so a bridge call on the first page
					// does nothing.
					if (wv.canGoBack()) {
						wv.goBack();
					}
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button moves back one page while history exists and only finishes the
			// activity from the first page.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				getActivity().finish();
			}
			break;

		default:
			break;
		}
		// Returns true for every item, so every menu selection counts as handled here.
		return true;
	}
}
