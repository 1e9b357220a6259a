/*
 * Shows a full-screen HTML ad in a WebView on a transparent black frame, with an optional close
 * button in the top-right corner. load picks an orientation, then either replays the static
 * cachedHtml through the handler, if the last fetch started under 6 seconds ago, or sends a
 * FullScreenAdRequest to FullAdRequestListener. showHtml builds the view tree on first use and
 * loads the markup. showState and closeState are shared with the helper listener and handler
 * classes: show() branches on showState, and cleanUp reports viewing time and reloads only for
 * closeState 0 or 1.
 */
package com.jalvatia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.util.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.monitor.NetworkMonitor;
import com.jalvatia.request.AdInfoRequest;
import com.jalvatia.request.ClickStatRequest;
import com.jalvatia.request.DurationReportRequest;
import com.jalvatia.request.FullScreenAdRequest;

public class CustomFullAdView extends LinearLayout {
    private static final String TAG = CustomFullAdView.class.getName();
    /**
     * Shared by all instances: start time in ms of the last network fetch. load skips fetching for
     * 6000 ms after it, and setReloadMode resets it to 0 on a rotation so that the next load
     * fetches.
     */
    private static long lastLoadTime = 0L;
    /**
     * HTML that load replays through the handler inside the 6-second window; it is used only when
     * non-null.
     */
    static String cachedHtml = null;
    /**
     * Orientation recorded by the previous isOrientationChanged call: 2 for portrait, 1 for
     * anything else, and -1 before the first call.
     */
    static int lastOrientation = -1;

    private JalvaTia jalvaTia;

    Context context = null;

    WebView webView = null;
    private DisplayMetrics displayMetrics = null;
    ImageView closeButton = null;
    private RelativeLayout contentLayout = null;
    private FrameLayout backgroundLayout = null;
    /**
     * Used as the pixel size of contentLayout and the WebView in createWebView; this class only
     * reads them, and with the initial 0 the WebView gets zero size.
     */
    int adWidth = 0;
    int adHeight = 0;

    /**
     * Last HTML passed to showHtml; onConfigurationChanged destroys the ad only when this is
     * non-null, and destroy clears it.
     */
    private String htmlContent = null;

    AdListener adListener = null;
    /**
     * Drawable id resolved in init; 0 means the resource is missing, which makes load report error
     * -800 and addCloseButton add nothing.
     */
    private int closeButtonResId = 0;

    /**
     * When true, cleanUp may reload after a close, and show uses the showState branches; when
     * false, show always calls load(false).
     */
    boolean reloadEnabled = true;

    /**
     * Set on the first setReloadMode call made without a rotation and never cleared in this class,
     * so later calls of that kind are ignored.
     */
    private boolean reloadPending = false;
    /**
     * The osr value to send, 1 or 2; anything outside 1..2, including the initial 0, is replaced
     * in load by the current orientation.
     */
    private int requestOrientation = 0;
    /**
     * Values used here: 0 after destroy, 1 when load runs with needToshow, 3 after a cached
     * replay, and 4, which show treats as a signal to reload hidden.
     */
    int showState = 0;

    /**
     * destroy sets 2 so that cleanUp skips both the duration report and the reload.
     */
    int closeState = 0;

    private boolean closeBtnVisible = true;
    boolean showPending = false;

    long requestStartTime = 0L;
    /**
     * Set by show when the ad becomes visible; cleanUp measures viewing time from it.
     */
    long presentTime = 0L;

    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;

    View.OnKeyListener keyListener = new FullAdKeyListener(this);
    /**
     * Message 0 carries the HTML in obj and 1 in arg1 when the ad should show on arrival.
     */
    Handler handler = new FullAdHandler(this);

    public CustomFullAdView(Context context) {
        super(context);
        init(context);
    }

    public CustomFullAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        jalvaTia = JalvaTia.getInstance(context);
        this.context = context;
        // The drawable name depends on screen density and tablet status; getIdentifier returns 0
        // when the app lacks that drawable.
        closeButtonResId = context.getResources().getIdentifier(getCloseButtonResName(), "drawable", context.getPackageName());
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        getViewTreeObserver().addOnPreDrawListener(new FullAdPreDrawListener(this, context));
    }

    private void loadAd(FullScreenAdRequest fullScreenAd, long reqTime, boolean needToshow) {
        // lastLoadTime is stored before sending, so another load within 6 s from any instance
        // takes the cache path even while this request is still in flight.
        lastLoadTime = reqTime;
        jalvaTia.request(fullScreenAd, "GET", new FullAdRequestListener(this, fullScreenAd, needToshow));
    }

    final void showHtml(String html, boolean needToshow) {
        this.htmlContent = html;
        // Empty HTML or the literal "ad close" only hides the view (GONE); the WebView is left
        // untouched.
        if (!TextUtils.isEmpty(html) && !html.equals("ad close")) {
            // The view tree is built once and then reused; unless a show() call is pending, the
            // view stays INVISIBLE until show.
            if (webView == null) {
                createWebView(needToshow);
                if (!showPending) {
                    setVisibility(View.INVISIBLE);
                }
            }
            webView.loadDataWithBaseURL(AppConfig.host("http://api.adserver.example/mrg/"), html, "text/html", "utf-8", null);
            // onPresentScreen fires here only for a load without needToshow, which is the kind
            // show() starts.
            if (adListener != null && !needToshow) {
                adListener.onPresentScreen();
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Tears down the views and destroys the WebView before deciding what to report.
     * onDismissScreen fires in every case, including destroy.
     */
    void cleanUp(boolean needReload) {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        removeAllViews();
        contentLayout = null;
        if (this.webView != null) {
            this.webView.setVisibility(View.GONE);
            this.webView.destroy();
            this.webView = null;
            setVisibility(View.GONE);
        }
        if (this.closeButton != null) {
            this.closeButton = null;
        }
        if (this.closeState == 0 || this.closeState == 1) {
            // Whole seconds since presentTime, truncated: shown at 10,000 ms and closed at 22,750
            // ms gives 12.
            int duration = (int) ((System.currentTimeMillis() - this.presentTime) / 1000L);
            reportDuration(duration);
            // The reload starts at once with needToshow, so the next ad arrives hidden until show.
            if (this.reloadEnabled && needReload) {
                load(true);
            }
        }
        if (this.adListener != null) {
            this.adListener.onDismissScreen();
        }
    }

    /**
     * Maps the configuration to 2 for portrait and 1 otherwise, and compares it with the stored
     * value. The first call, with -1 stored, returns false. The new value is always stored, so
     * after a rotation two calls in a row return true and then false.
     */
    private boolean isOrientationChanged() {
        boolean result = true;
        int nowOsr;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            nowOsr = 2;
        } else {
            nowOsr = 1;
        }

        Logger.d(TAG, "lastOsr,nowOsr:" + lastOrientation + "," + nowOsr);
        if (nowOsr == lastOrientation || lastOrientation == -1) {
            result = false;
        }
        lastOrientation = nowOsr;

        return result;
    }

    final void notifyLoadFinished() {
        if (webView != null) {
            try {
                // Calls the page's onLoadFinished function, which needs the JavaScript enabled in
                // createWebView; any exception is printed and swallowed.
                webView.loadUrl("javascript:onLoadFinished()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestAdInfo(int adId) {
        AdInfoRequest adInfoRequest = new AdInfoRequest(adId);
        jalvaTia.request(adInfoRequest, "GET", new AdInfoRequestListener(this));
    }

    private void load(boolean needToshow) {
        // 强制横竖屏属性的值为1(横屏)或者2(竖屏)。
        if (this.requestOrientation < 1 || this.requestOrientation > 2) {
            int curOrientation = getResources().getConfiguration().orientation;
            if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
                curOrientation = 2;
            } else {
                curOrientation = 1;
            }
            this.requestOrientation = curOrientation;
        }

        FullScreenAdRequest fullScreenAd = new FullScreenAdRequest(this.requestOrientation);

        // Below API 10 no request is made; only a runnable is posted to the handler, and only when
        // a listener is set.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (this.adListener != null) {
                handler.post(new LowSdkNotifyRunnable(this));
            }
        } else {
            // DeviceInfo is initialised from the application context because the request classes
            // read it.
            if (DeviceInfo.getInstance() == null && this.context != null) {
                DeviceInfo.init(this.context.getApplicationContext(), true);
            }
            if (needToshow) {
                this.showState = 1;
            }

            if (this.reloadEnabled) {
                this.requestStartTime = System.currentTimeMillis();
            }

            // A missing close drawable stops loading: the listener receives PBException code -800.
            // The exception is thrown and caught at once, so its stack trace is what gets printed.
            if (this.closeButtonResId == 0) {
                try {
                    throw new Exception("the close button resource cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");
                } catch (Exception e) {
                    if (this.adListener != null) {
                        this.adListener.onFailedToReceiveAd(new PBException(-800, "JalvaTia resources cannot be found"));
                    }
                    e.printStackTrace();
                }
            } else {
                long curTime = System.currentTimeMillis();
                // 6秒内不重新请求，直接使用缓存的广告内容
                if (curTime - lastLoadTime < 6000L) {
                    // Inside the window with no cache, nothing happens: no request and no
                    // callback.
                    if (cachedHtml != null) {
                        if (this.reloadEnabled) {
                            this.showState = 3;
                        }

                        // A cached replay involves no network time, so requestStartTime is zeroed;
                        // with needToshow true, arg1 is 1.
                        this.requestStartTime = 0L;
                        Message message = Message.obtain(this.handler, 0);
                        message.obj = cachedHtml;
                        message.arg1 = (!needToshow ? 0 : 1);
                        if (this.handler != null) {
                            this.handler.sendMessage(message);
                        }
                    }
                } else {
                    loadAd(fullScreenAd, curTime, needToshow);
                }
            }
        }
    }

    private String getCloseButtonResName() {
        String closeBtnName;
        // Loaded lazily because init calls this method before createWebView sets displayMetrics.
        if (this.displayMetrics == null) {
            this.displayMetrics = this.context.getResources().getDisplayMetrics();
        }

        int dpi = this.displayMetrics.densityDpi;
        // The thresholds are 120, 160, 240 and 320 dpi: for example, 240 dpi picks
        // jalvatia_btn_close and 480 dpi picks the xpad variant.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            closeBtnName = "jalvatia_btn_close_l";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            closeBtnName = "jalvatia_btn_close_lpad";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            closeBtnName = "jalvatia_btn_close";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            closeBtnName = "jalvatia_btn_close_pad";
        } else {
            closeBtnName = "jalvatia_btn_close_xpad";
        }

        // On a tablet, the pad variant replaces whatever the density bucket chose.
        if (AuthUtils.isTablet(this.context)) {
            closeBtnName = "jalvatia_btn_close_pad";
        }

        return closeBtnName;
    }

    private void reportDuration(int seconds) {
        // The second argument, 2, is the same value requestMoreGame passes to ClickStatRequest.
        DurationReportRequest localDurationReportRequest = new DurationReportRequest(seconds, 2);
        JalvaTia.getInstance(this.context).request(localDurationReportRequest, "GET", new DurationReportListener(this));
    }

    private void createWebView(boolean needToshow) {
        // Builds this view, then a full-size black background, then a content layout of
        // adWidth×adHeight centred inside it, then the WebView centred in that, plus the close
        // button when enabled.
        webView = new WebView(context);
        displayMetrics = context.getResources().getDisplayMetrics();
        this.backgroundLayout = new FrameLayout(this.context);
        LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        backgroundParams.gravity = Gravity.CENTER;
        this.backgroundLayout.setBackgroundColor(Color.BLACK);
        // Alpha 0 on the background drawable makes the black fill fully transparent.
        this.backgroundLayout.getBackground().setAlpha(0);
        this.backgroundLayout.setLayoutParams(backgroundParams);
        addView(this.backgroundLayout);
        this.contentLayout = new RelativeLayout(this.context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                this.adWidth,
                this.adHeight);
        contentParams.gravity = Gravity.CENTER;
        this.contentLayout.setLayoutParams(contentParams);
        this.backgroundLayout.addView(this.contentLayout);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                this.adWidth,
                this.adHeight);
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.webView.setLayoutParams(webViewParams);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setScrollbarFadingEnabled(false);
        this.webView.setWebViewClient(new FullAdWebViewClient(this));
        this.webView.setOnKeyListener(this.keyListener);
        this.webView.setWebChromeClient(new FullAdWebChromeClient(this));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        this.contentLayout.addView(this.webView, webViewParams);
        if (this.closeBtnVisible) {
            addCloseButton();
        }
        // A view built for a needToshow load stays hidden until show makes it visible.
        if (needToshow) {
            setVisibility(View.INVISIBLE);
        }
    }

	private void addCloseButton() {
        // The ImageView is created even when the resource id is 0, but in that case it is never
        // added to the layout.
        this.closeButton = new ImageView(this.context);
        if (this.closeButtonResId == 0) {
            return;
        }
        this.closeButton.setImageResource(this.closeButtonResId);
        // Intrinsic pixels are divided by density and the result is then used as pixels: a 60 px
        // drawable at density 2.0 gets a 30 px box.
        int width = (int) (this.closeButton.getDrawable().getIntrinsicWidth() / this.displayMetrics.density);
        int height = (int) (this.closeButton.getDrawable().getIntrinsicHeight() / this.displayMetrics.density);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.closeButton.setLayoutParams(localLayoutParams);
        Logger.i("MoreGame", "setOnClickListener");
        this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
        this.contentLayout.addView(this.closeButton, localLayoutParams);
    }

    final void requestMoreGame(int adId) {
        ClickStatRequest localClickStatRequest = new ClickStatRequest(adId, 2);
        JalvaTia.getInstance(this.context).request(localClickStatRequest, "GET", new ClickStatRequestListener(this));
    }

    public void destroy() {
        // closeState must be 2 before cleanUp so that no duration is reported and no reload
        // starts; showState 0 makes the next show() load afresh.
        this.closeState = 2;
        cleanUp(false);
        this.htmlContent = null;
        this.showState = 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an ad that has received HTML is torn down on a configuration change.
        if (this.htmlContent != null) {
            this.closeState = 2;
            destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back destroys the ad; every key returns true, so all key events reaching this method are
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            destroy();
            return true;
        }

        return true;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setCloseBtnVisible(boolean visible) {
        this.closeBtnVisible = visible;
    }

    public void setReloadMode(boolean autoReload, int osr) {
        // isOrientationChanged also stores the current orientation, so it must be called exactly
        // once here. On a rotation, the cache window is cleared and osr is adopted, but
        // reloadEnabled is left unchanged.
        if (isOrientationChanged()) {
            lastLoadTime = 0L;
            removeAllViews();
            setVisibility(View.INVISIBLE);
            this.requestOrientation = osr;
            if (autoReload) {
                load(true);
            }
        } else {
            if (!this.reloadPending) {
                this.reloadPending = true;
                this.reloadEnabled = autoReload;
                this.requestOrientation = osr;
                if (autoReload) {
                    load(true);
                }
            }
        }
    }

    public void show() {
        // Without a network connection, show does nothing and any pending state is kept.
        if (!NetworkMonitor.isAvailable(context)) {
            return;
        }

        this.showPending = false;

        long curTime = System.currentTimeMillis();

        // Hides the soft keyboard before the ad covers the screen.
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (this.reloadEnabled) {
            if (this.showState == 4) {
                setVisibility(View.INVISIBLE);
                this.showPending = true;
                load(false);
            } else {
                // With cached views already present, the ad appears at once and presentTime is
                // stamped; with no children, it reloads hidden instead.
                if (this.showState == 3) {
                    if (getChildCount() == 0) {
                        this.showPending = true;
                        load(false);
                    } else {
                        this.presentTime = curTime;
                        setVisibility(View.VISIBLE);
                        notifyLoadFinished();
                        if (this.adListener != null) {
                            this.adListener.onPresentScreen();
                        }
                    }

                    if (this.webView != null) {
                        this.webView.invalidate();
                    }
                } else {
                    if (this.showState == 0) {
                        this.showPending = true;
                        load(false);
                    } else {
                        // Any other state, such as 1 while a load is in flight, marks the show as
                        // pending and makes the view visible.
                        this.showPending = true;
                        setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            load(false);
        }
    }

    public void stop() {
        // Only halts the current page load; the WebView stays in place.
        if (this.webView != null) {
            this.webView.stopLoading();
        }
    }
}
