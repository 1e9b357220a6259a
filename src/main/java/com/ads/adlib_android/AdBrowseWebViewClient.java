package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdBrowseWebViewClient extends WebViewClient {
    final AdBrowseActivity activity;

    AdBrowseWebViewClient(AdBrowseActivity activitybrowse) {
        super();
        activity = activitybrowse;
    }

    @Override
    public final void onPageFinished(WebView webview, String s) {
    	AdUtils.logSdk("onPageFinished");  
        // The buttons are updated only when there is history in some direction. With no history,
        // their previous state is left as it is.
        if (activity.webView.canGoBack() && !activity.webView.canGoForward()) {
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
        super.onPageFinished(webview, s);
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        activity.urlText.setText(s);
        AdUtils.logSdk("onPageStarted");
        super.onPageStarted(webview, s, bitmap);
    }

    @Override
    public final void onReceivedError(WebView webview, int i, String s,
            String s1) {
    	AdUtils.logSdk("onReceivedError");
        activity.handleLoadError();
        super.onReceivedError(webview, i, s, s1);
    }

    /**
     * Every link loads inside this WebView instead of being handed to an external app.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        webview.loadUrl(s);
        return true;
    }
}
