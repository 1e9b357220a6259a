/*
 * Keeps the in-ad browser inside its own WebView and keeps its controls in step with navigation.
 * The address field shows each URL as it starts loading, and load errors go to the activity. Once
 * a page finishes, the back and forward buttons take their images and enabled states from the
 * WebView's history.
 */
package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdBrowseWebViewClient extends WebViewClient {
    final AdBrowseActivity activity;

    AdBrowseWebViewClient(AdBrowseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    	AdUtils.logSdk("onPageFinished");  
        // Only three history cases are handled; with neither back nor forward history no branch
        // runs, so the buttons keep the state the previous page left them in.
        if (activity.webView.canGoBack() && !activity.webView.canGoForward()) {
            // A side with no history shows its disabled bitmap and is disabled, while a usable
            // side gets a state drawable built from its normal and disabled images.
            activity.forwardButton.setImageBitmap(AdBrowseActivity.forwardDisabledImage);
            activity.backButton.setImageDrawable(QuickShortcut.createStateDrawable(AdBrowseActivity.backImage, AdBrowseActivity.backDisabledImage, AdBrowseActivity.backImage));
            activity.backButton.setEnabled(true);
            activity.forwardButton.setEnabled(false);
        } else if (activity.webView.canGoForward() && !activity.webView.canGoBack()) {
            activity.backButton.setImageBitmap(AdBrowseActivity.backDisabledImage);
            activity.forwardButton.setImageDrawable(QuickShortcut.createStateDrawable(AdBrowseActivity.forwardImage, AdBrowseActivity.forwardDisabledImage, AdBrowseActivity.forwardImage));
            activity.forwardButton.setEnabled(true);
            activity.backButton.setEnabled(false);
        } else if (activity.webView.canGoBack() && activity.webView.canGoForward()) {
            activity.backButton.setImageDrawable(QuickShortcut.createStateDrawable(AdBrowseActivity.backImage, AdBrowseActivity.backDisabledImage, AdBrowseActivity.backImage));
            activity.forwardButton.setImageDrawable(QuickShortcut.createStateDrawable(AdBrowseActivity.forwardImage, AdBrowseActivity.forwardDisabledImage, AdBrowseActivity.forwardImage));
            activity.backButton.setEnabled(true);
            activity.forwardButton.setEnabled(true);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.urlText.setText(url);
        AdUtils.logSdk("onPageStarted");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    	AdUtils.logSdk("onReceivedError");
        activity.handleLoadError();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is loaded in this same WebView and true is returned, so no other app or
        // browser is asked to handle the URL.
        view.loadUrl(url);
        return true;
    }
}
