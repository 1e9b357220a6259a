/*
 * Shows an HTML full-screen ad in a WebView, centred in a box over a half-transparent black
 * overlay. load either reuses the static cachedHtml (when the last server request was under 6
 * seconds ago) or calls requestAd, and both paths post handler message 0, which runs loadHtml to
 * build the layout once and load the page. In autoLoad mode reloadStatus moves from CREATED to
 * LOAD_FINISHED to SHOWEN, and show() uses it to decide whether to present a preloaded page or
 * start a new load. dismiss tears the views down, reports how long the ad was shown and, after a
 * user action in autoLoad mode, starts preloading the next ad. lastRequestTime, cachedHtml and
 * lastOrientation are static, so every instance shares them.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvatia.AdSizeConfig;
import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.listener.StringCallback;
import com.jalvatia.monitor.NetworkMonitor;
import com.jalvatia.request.AdInfoRequest;
import com.jalvatia.request.ClickStatRequest;
import com.jalvatia.request.DurationReportRequest;
import com.jalvatia.request.FullScreenAdRequest;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.util.Logger;

/**
 * 全屏广告呈现控件。
 *
 */
public class FullScreenAdView extends FrameLayout {

	private static final String TAG = FullScreenAdView.class.getName();

	/**
	 * Shared instance from JalvaTia.getInstance; it supplies the size config read in load and
	 * sends the ad request.
	 */
	private JalvaTia jalvaTia = null;
	
	Context context = null;

	/**
	 * Created by buildLayout the first time loadHtml gets a non-empty page; dismiss sets it back
	 * to null, so the next loadHtml builds the whole layout again.
	 */
	WebView webView = null;
	
	private DisplayMetrics displayMetrics = null;

	ImageView closeButton = null;

	private RelativeLayout contentLayout = null;

	private FrameLayout overlayLayout = null;

	/**
	 * Pixel size of the ad box, computed in buildLayout from the scaled screen or content size,
	 * then capped and forced to a 3:2 shape.
	 */
	private int contentWidth = 0;

	private int contentHeight = 0;

	/**
	 * Last page handed to loadHtml; destroy clears it.
	 */
	private String html = null;

	/**
	 * Static time of the last server request, used by load for the 6 second throttle;
	 * setReloadMode resets it to 0 on an orientation change so a fresh ad is requested.
	 */
	private static long lastRequestTime = 0;

	private AdSizeConfig appInfo = null;

	/**
	 * Fraction of the available area given to the ad box; load replaces it each time with the
	 * config's full-screen scale, or 0.9 when there is no config.
	 */
	private double scale = 0.9;
	
	/**
	 * 广告监听器。
	 */
	AdListener adListener = null;
	
	/**
	 * Static copy of the last non-empty server response, replayed by load when a new load comes
	 * within 6 seconds of the previous request.
	 */
	static String cachedHtml = null; 
	
	/**
	 * Drawable id resolved once in initialize; 0 means the close image is missing, and load then
	 * reports error -800 and never requests an ad.
	 */
	private int closeResId = 0;	
	
	/**
	 * When true, reloadStatus and load times are tracked, show() picks its path from reloadStatus,
	 * and a dismissal by the user preloads the next ad.
	 */
	boolean autoLoad = true;
	
	/**
	 * Set by the first setReloadMode call made without an orientation change; later calls of that
	 * kind then change neither the mode nor the orientation, and start no load.
	 */
	private boolean reloadPending = false;
	
    /**
     * Requested ad orientation, 2 for portrait and 1 for landscape, matching how load derives it;
     * load replaces any other value with the current configuration's orientation.
     */
    private int orientation = 0;
	
	/**
	 * Preload progress read by show(): CREATED when a reloading load starts, LOAD_FINISHED when
	 * its HTML arrives, SHOWEN once the WebView has finished rendering it.
	 */
	final static int STATUS_UNDEFINED = 0;
	final static int STATUS_CREATED = 1;
	final static int STATUS_LOAD_FINISHED = 3;
	final static int STATUS_SHOWEN = 4;
	
	int reloadStatus = STATUS_UNDEFINED;
	
	/**
	 * Static and shared by all instances; -1 until the first isOrientationChanged call, afterwards
	 * 2 for portrait or 1 for landscape.
	 */
	static int lastOrientation = -1;
	
	/**
	 * While true, loadHtml leaves visibility alone and onPageFinished does not make the whole view
	 * visible; show() clears it first and sets it again on every path except presenting a ready
	 * page.
	 */
	boolean hidden = false;
	
	/**
	 * Start of a server load in autoLoad mode; 0 when the page came from the cache, which tells
	 * onPageFinished that there is no load time to report.
	 */
	long loadStartTime = 0;
	
	/**
	 * Set when show() presents a preloaded page; dismiss reports the elapsed seconds and resets it
	 * to 0, so each showing is reported once.
	 */
	long showStartTime = 0;
	
	/**
	 * Raw coordinates of the last touch-down on the overlay, compared on release to tell a tap
	 * from a drag.
	 */
	private float touchX = 0;
	
	private float touchY = 0;
	

	/**
	 * 默认按键监听器。
	 */
	View.OnKeyListener keyListener = new OnKeyListener() {

		@Override
        public boolean onKey(View v, int keyCode, final KeyEvent event) {
			// Only key-down events act, but every event returns true, so the WebView consumes all
			// keys, including the up event of back.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back is posted to run after key dispatch returns: it steps back in the WebView
				// history when it can, otherwise it dismisses as a user action, which in autoLoad
				// mode starts the next preload.
				post(new Runnable() {
					@Override
					public void run() {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							dismiss(true);
						}
					}
				});
			}

			return true;
		}

	};
	
	/**
	 * 主线程异步消息处理器。
	 * 处理请求广告等事件。
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 0 comes from load (cached page) and requestAd (fresh page); obj holds the
            // HTML and arg1 is 1 when the load is a reload.
            switch (msg.what) {
            // 请求广告完成
            case 0:

                if (autoLoad) {
                    reloadStatus = STATUS_LOAD_FINISHED;
                }
				loadHtml((String) msg.obj, msg.arg1 == 1);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 构造函数
	 * 
	 * @param context 上下文环境
	 */
	public FullScreenAdView(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context 上下文环境
	 * @param attrs   参数属性
	 */
	public FullScreenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context  上下文环境
	 * @param attrs    参数属性
	 * @param defStyle 样式
	 */
	public FullScreenAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * 初始化
	 * 
	 */
	private void initialize(Context context) {
		// The close image is resolved by name right after context is set, because
		// getCloseButtonResource reads the display metrics from it.
		jalvaTia = JalvaTia.getInstance(context);
		this.context = context;
		this.closeResId = this.context.getResources().getIdentifier(
				getCloseButtonResource(), "drawable",
				this.context.getPackageName());
	}

	/**
	 * 重设全屏广告自动重载方式。
	 * 
	 * @param autoLoad   true(自动重载新广告),false(不自动重载新广告)
	 * @param orientation 设置全屏广告方向
	 */
	public void setReloadMode(boolean autoLoad,int orientation) {
		
		// isOrientationChanged also stores the current orientation, and its first call returns
		// false. On a change, the throttle is cleared, the views are removed and hidden, and a
		// reload starts; the arguments are not applied in this branch.
		if (isOrientationChanged()) {

			lastRequestTime = 0;
			
			removeAllViews();
			setVisibility(View.INVISIBLE);
		
			load(true);
		
		} else {
		
		    if (!reloadPending) {
		    	reloadPending = true;
    			this.autoLoad = autoLoad;
    			this.orientation = orientation;
    			if (autoLoad) {
    			    load(true);
    			}
		    }
			
		}
	}

	/**
	 * 加载全屏广告
	 * 
	 * @param reloading
	 *            true(加载新广告) false(首次加载)
	 */
	private void load(boolean reloading) {

		// Devices below API 10 get a not-supported failure, posted to the main thread, and no
		// request is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {

			if (adListener != null) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						adListener
								.onFailedToReceiveAd(new PBException(
										PBException.ERRORCODE_NOT_SUPPORT_DEVICE,
										"the device must support over sdk version 10"));
					}
				});
			}

			return;
		}

		if (DeviceInfo.getInstance() == null && context != null) {
			DeviceInfo.init(
					context.getApplicationContext(), true);
		}

		// A reloading load marks CREATED, so a show() that arrives before the page does takes its
		// last branch and does not start another load.
		if (reloading) {
			reloadStatus = STATUS_CREATED;
		}

		if (autoLoad) {
			loadStartTime = System.currentTimeMillis();
		}

        // Out-of-range values are replaced from the configuration; for example orientation 0 on a
        // portrait screen becomes 2.
        if (orientation > 2 || orientation < 1) {
            orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
        }

		final FullScreenAdRequest request = new FullScreenAdRequest(orientation);

		// With no close image, the failure with code -800 goes to the listener directly on the
		// calling thread, and the method returns before requesting anything.
		if (closeResId == 0) {

			try {

				throw new Exception(
						"the close button resource cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");

			} catch (Exception e) {

				if (adListener != null) {

					adListener
							.onFailedToReceiveAd(new PBException(
									-800,
									"jalvatia resources cannot be found"));
				}

				e.printStackTrace();
			}

			return;
		}

		appInfo = jalvaTia.getAppInfo();
		
		if (appInfo != null) {
		    scale = appInfo.getFullScreenScale();
		} else {
		    scale = 0.9;
		}
		
		final long requestTime = System.currentTimeMillis();
        // Throttle: a load 4000 ms after the last request replays cachedHtml, while one 7000 ms
        // after it goes to the server. Inside the window, nothing happens and no callback fires
        // when no page has been cached yet.
        if (requestTime - lastRequestTime < 1000 * 6) {

            if (cachedHtml != null) {

                if (autoLoad) {
                    reloadStatus = STATUS_LOAD_FINISHED;
                }
                // Zero marks this page as cached, so onPageFinished skips the load-time report.
                loadStartTime = 0;
                Message message = Message.obtain(handler, 0);
                message.obj = cachedHtml;
                message.arg1 = reloading ? 1 : 0;
				if (handler != null) {
					handler.sendMessage(message);
				}
            }
        } else {

            this.requestAd(request, requestTime, reloading);
		}
	}
	
	/**
	 * 发起请求广告。
	 * 
	 * @param request       广告请求。
	 * @param current       请求时间。
	 * @param isLoadNewAd   是否为加载新广告。
	 */
	private void requestAd(final FullScreenAdRequest request,
			final long current, final boolean isLoadNewAd) {

		// The time is stored before the response arrives, so further loads within 6 seconds use
		// the cache instead of sending a second request.
		lastRequestTime = current;
		
		jalvaTia.request(request, "GET", (StringCallback) new RequestListener() {

                @Override
                public void onRequestFinish(
                        String response) {

                    // An empty response counts as no ad, and the failure is posted to the main
                    // thread; onRequestError below calls the listener directly, without the
                    // handler.
                    if (TextUtils.isEmpty(response)) {
                        if (adListener != null) {

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    adListener
                                            .onFailedToReceiveAd(new PBException(
                                                    PBException.ERRORCODE_COULD_NOT_FETCH_ANY_AD_FROM_SERVERS,
                                                    "could not fetch any ads from servers"));
                                }
                            });

                        }
                    } else {

                        // Only non-empty responses replace the shared cache.
                        cachedHtml = response;

						if (autoLoad) {
                            reloadStatus = STATUS_LOAD_FINISHED;
                        }

						Message message = Message.obtain(handler, 0);
						message.obj = cachedHtml;
                        message.arg1 = isLoadNewAd ? 1 : 0;
						if (handler != null) {
							handler.sendMessage(message);
						}
					}
				}

				@Override
				public void onRequestError(PBException error) {
					
					if (adListener != null) {
						
						adListener.onFailedToReceiveAd(error);
					}
				}

			});
	}

	/**
	 * 加载广告到web视图。
	 * 
	 * @param html
	 *            广告页面html
	 * @param reloading
	 *            是否需要重载
	 */
	final void loadHtml(String html, boolean reloading) {

		this.html = html;

		// An empty page or the literal text "ad close" hides the view entirely and tells the
		// listener nothing.
		if (TextUtils.isEmpty(html) || html.equals("ad close")) {

			setVisibility(View.GONE);

		} else {

			// The layout is built only while no WebView exists, and the reloading flag becomes
			// buildLayout's needDelay.
			if (webView == null) {
				buildLayout(reloading);
			}

			if (!hidden) {
				setVisibility(View.INVISIBLE);
			}

			// The page is loaded with a base URL from AppConfig.host, so relative references in
			// the ad resolve against that host.
			webView.loadDataWithBaseURL(AppConfig.host("http://api.adserver.example/mrg/"), html,
					"text/html", "utf-8", null);
			// Preloads do not announce themselves; onPresentScreen fires here only for a
			// non-reloading load, and show() fires it when it presents a preloaded page.
			if (adListener != null && !reloading) {

				adListener.onPresentScreen();
			}
		}
	}

	/**
	 * 关闭并移除webview。
	 * 
	 * @param userClick
	 *            是否用户点击
	 */
	private void dismiss(boolean userClick) {

		// Child views are removed and the references cleared, so the next page forces buildLayout
		// to create a new WebView and close button.
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		this.removeAllViews();
		contentLayout = null;

		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView = null;
			setVisibility(View.GONE);
		}

		if (closeButton != null) {
			closeButton = null;
		}

		if (adListener != null) {

			adListener.onDismissScreen();
		}
		
		// The display time is reported in whole seconds; for example 12500 ms becomes 12.
		if (showStartTime != 0) {
			reportShowTime((int)((System.currentTimeMillis() - showStartTime) / 1000));
			showStartTime = 0;
		}

		// Only user dismissals preload the next ad; destroy passes false, so it tears down without
		// reloading.
		if (this.autoLoad && userClick) {

			load(true);
		}
		
	}
	
	private boolean isOrientationChanged() {
	    
	    boolean changed = true;
        
        int nowOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2:1;
	    
	    Logger.d(TAG, "lastOsr,nowOsr:" + lastOrientation + "," + nowOrientation);
        
        // A first call (-1) counts as unchanged, so only a real switch between 2 and 1 returns
        // true.
        if (nowOrientation == lastOrientation ||  lastOrientation == -1) {
        	changed = false;
        }
        lastOrientation = nowOrientation;
        
        return changed;
	}

	/**
	 * 通知广告页面手机已完成页面加载事件。
	 */
	final void notifyLoadFinished() {

		if (webView != null) {
			
			try {
				
				// Calls a JavaScript function onLoadFinished in the ad page, which is why
				// buildLayout enables JavaScript; failures are only printed.
				webView.loadUrl("javascript:onLoadFinished()");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 报告全屏显示时间。
	 * 
	 * @param duration 时长
	 */
	private void reportDuration(int duration) {
		
		// Sends the page load time in milliseconds; the response and any error are ignored.
		AdInfoRequest request = new AdInfoRequest(duration);
		
		JalvaTia.getInstance(context).request(request, "GET", new RequestListener() {

			@Override
			public void onRequestFinish(String response) {
				
			}

			@Override
			public void onRequestError(PBException error) {
				
			}
			
		});
	}

	private void reportShowTime(int duration) {
		
		// Sends the display time in seconds with type 2; the result is ignored.
		DurationReportRequest request = new DurationReportRequest(duration, 2);
		
		JalvaTia.getInstance(context).request(request, "GET", new RequestListener() {

			@Override
			public void onRequestFinish(String response) {
				
			}

			@Override
			public void onRequestError(PBException error) {
				
			}
			
		});
	}
	
	/**
	 * 报告全屏点击状态
	 * 
	 * @param statType 状态类型
	 */
	final void reportStat(int statType) {
		
		// Sends a click statistic with type 2; this class passes 2 for a followed link and 3 for
		// the close button, and ignores the result.
		ClickStatRequest request = new ClickStatRequest(statType, 2);
		
		JalvaTia.getInstance(context).request(request, "GET", new RequestListener() {

			@Override
			public void onRequestFinish(String response) {
				
			}

			@Override
			public void onRequestError(PBException error) {
				
			}
			
		});
	}

	/**
	 * 按屏幕密度选择关闭按钮图片资源名，平板统一使用pad图片。
	 */
	private String getCloseButtonResource() {

		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		int densityDpi = displayMetrics.densityDpi;
		String name;
		// The name is chosen by density bucket, for example densityDpi 240 (high) on a phone gives
		// jalvatia_btn_close. Tablets always get the pad image, whatever their density.
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
			name = "jalvatia_btn_close_l";
		} else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			name = "jalvatia_btn_close_lpad";
		} else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			name = "jalvatia_btn_close";
		} else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
			name = "jalvatia_btn_close_pad";
		} else {
			name = "jalvatia_btn_close_xpad";
		}

		return AuthUtils.isTablet(context) ? "jalvatia_btn_close_pad" : name;
	}
	
    /**
     * 构建广告视图。
     */
	private void buildLayout(final boolean needDelay) {
		
		webView = new WebView(context);

		displayMetrics = context.getResources().getDisplayMetrics();

		// In an Activity the box is scaled from the content view's current size; otherwise it is
		// scaled from the full display.
		if (context instanceof Activity) {

			View view = ((Activity) context).getWindow().findViewById(
					android.R.id.content);
			
			contentWidth = (int) (view.getWidth() * scale);
			contentHeight = (int) (view.getHeight() * scale);

		} else {

			contentWidth = (int) (displayMetrics.widthPixels * scale);
			contentHeight = (int) (displayMetrics.heightPixels * scale);
		}

		//----- 增大webview视图的大小 ---------------
		float density = displayMetrics.density;
		
		// Landscape example at density 2: a 1920x1000 content area at scale 0.9 gives 1728x900.
		// Both values are under the 1800x1200 caps, and the ratio 1.92 is above 1.5, so the width
		// becomes 1350 and the box is 1350x900.
		if (contentWidth > contentHeight) {
			
		    //横向
			if (contentWidth > 900 * density) {
				contentWidth = (int) (900 * density);
			}
			
			if (contentHeight > 600 * density) {
				contentHeight = (int) (600 * density);
			}
			
			if ((double)contentWidth / contentHeight > 1.5) {
				
				contentWidth = (int)(contentHeight * 1.5);
				
			} else {
				
				contentHeight = contentWidth * 2 / 3;
			}
			
		} else {
			
		    //竖向
			if (contentHeight > 900 * density) {
				contentHeight = (int) (900 * density);
			}
			
			if (contentWidth > (int) (600 * density)) {
				contentWidth = (int) (600 * density);
			}
			
			if ((double)contentHeight / contentWidth > 1.5) {
				
				contentHeight = contentWidth * 3 / 2;
			} else {
				
				contentWidth = contentHeight * 2 / 3;
			}
			
		}
        
		//---------------------------------
		
		boolean full = (contentWidth == displayMetrics.widthPixels && contentHeight == displayMetrics.heightPixels);
		
		// 初始化视图
		overlayLayout = new FrameLayout(context);
		LayoutParams overlayParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		overlayParams.gravity = Gravity.CENTER;
		overlayLayout.setBackgroundColor(0xFF000000);
		overlayLayout.getBackground().setAlpha(127);
		overlayLayout.setLayoutParams(overlayParams);
		// A tap on the overlay (less than 8 px of movement between down and up), or a touch
		// outside, dismisses the ad as a user action. Returning true keeps every touch from
		// reaching the views behind.
		overlayLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					touchX = event.getRawX();
					touchY = event.getRawY();
				
					break;
					
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
					
					if (Math.abs(event.getRawX() - touchX) < 8 && Math.abs(event.getRawY() - touchY) < 8) {
						
						dismiss(true);
					}
					
					break;
				}
				
				return true;
			}
		});

		contentLayout = new RelativeLayout(context);
		LayoutParams contentParams = new LayoutParams(full?LayoutParams.FILL_PARENT:contentWidth,
				full?LayoutParams.FILL_PARENT:contentHeight);
		contentParams.gravity = Gravity.CENTER;
		contentLayout.setLayoutParams(contentParams);
		
		overlayLayout.addView(contentLayout);

		// 设置webview
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(
				full?LayoutParams.FILL_PARENT:contentWidth, full?LayoutParams.FILL_PARENT:contentHeight);
		webViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(webViewLayout);
		webView.setBackgroundColor(0); // 设置背景色透明
		webView.setHorizontalScrollBarEnabled(false); // 关闭水平滚动条
		webView.setVerticalScrollBarEnabled(false); // 关闭垂直滚动条
		webView.setScrollbarFadingEnabled(false);

		webView.setWebViewClient(new WebViewClient() {

			// Any link the ad navigates to closes the ad first (which may start a preload),
			// records click type 2, then opens the URL outside the WebView. Returning true stops
			// the WebView from loading it, and a failure to start the activity is only printed.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				dismiss(true);
				
				reportStat(2);
				
				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);

					if (context instanceof Activity) {

						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}

					context.startActivity(intent);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.setVisibility(View.VISIBLE);
				FullScreenAdView.this.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!hidden) {
					FullScreenAdView.this.setVisibility(View.VISIBLE);
				}
				view.setVisibility(View.VISIBLE);
				
				// The first finish after a preload moves the state to SHOWEN, and a load time is
				// reported only for a reload that came from the server.
				if (reloadStatus == STATUS_LOAD_FINISHED) {

					reloadStatus = STATUS_SHOWEN;

					// A cached page (loadStartTime 0) has no load time to report.
					if (needDelay && loadStartTime > 0) {

						reportDuration((int) ((System.currentTimeMillis() - loadStartTime)));

					}
				}
			}
		});

		webView.setOnKeyListener(keyListener);

		webView.setWebChromeClient(new WebChromeClient());

		// 设置webview属性
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		contentLayout.addView(webView, webViewLayout);

		// The close button is added after the WebView, so it draws on top of it in the top-right
		// corner of the box.
		addCloseButton();
		addView(overlayLayout);
		
		// Preloaded layouts stay invisible until onPageStarted shows them.
		if (needDelay) {
		
		    setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * add close button
	 */
	private void addCloseButton() {

		closeButton = new ImageView(context);

		// With no resolved image, no button is added and only overlay taps, back or links can
		// close the ad.
		if (closeResId != 0) {

			closeButton.setImageResource(closeResId);

			// The intrinsic pixel size is divided by density; for example a 60 px image at density
			// 2 gets a 30 px box.
			int w = (int) (closeButton.getDrawable().getIntrinsicWidth() / displayMetrics.density);
			int h = (int) (closeButton.getDrawable().getIntrinsicHeight() / displayMetrics.density);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			closeButton.setLayoutParams(params);
			Logger.log("MoreGame", "setOnClickListener");
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					dismiss(true);
					
					reportStat(3);
				}
			});
			contentLayout.addView(closeButton, params);
		}
	}
	
	/**
	 * 销毁广告视图，释放资源。
	 * 
	 */
	public void destroy() {

		// Passes false, so teardown notifies onDismissScreen and reports the display time but
		// never starts a new load.
		dismiss(false);
		html = null;
	}

	/**
	 * 设置全屏广告视图动作监听器。
	 * 
	 * @param listener 全屏广告视图动作监听器
	 */
	public void setAdListener(AdListener listener) {

		this.adListener = listener;
	}

	/**
	 * 显示全屏广告显示状态。
	 */
	public void show() {
		
		// Without network, show() does nothing at all, and the listener is not called.
		if (NetworkMonitor.isAvailable(context)) {
            this.hidden = false;
	        final long now = System.currentTimeMillis();
	        InputMethodManager imm = (InputMethodManager) context
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm != null) {
	            // The soft keyboard is closed so it does not cover the ad.
	            imm.hideSoftInputFromWindow(FullScreenAdView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	        
	        if (autoLoad) {
	            
	            Logger.d(TAG, "reload status:" + reloadStatus);
	            
	            // SHOWEN means the preloaded page was already displayed, so the view is hidden and
	            // a fresh non-reloading load starts; its loadHtml fires onPresentScreen.
	            if (reloadStatus == STATUS_SHOWEN) {
	            	
	            	setVisibility(View.INVISIBLE);
	            	hidden = true;
	                this.load(false);
	                
	            } else if (reloadStatus == STATUS_LOAD_FINISHED) {
	                
	            	// No children means the preloaded page was dismissed, so it loads again;
	            	// otherwise the ready page is shown at once, the show timer starts and the
	            	// page is notified.
	            	if (getChildCount() == 0) {
	            		hidden = true;
		                this.load(false);
	            	} else {
	            		showStartTime = now;
	            		setVisibility(View.VISIBLE);
	            		notifyLoadFinished();
	            		if (adListener != null) {
	            			adListener.onPresentScreen();
	            		}
	            	}
	            	
					if (webView != null) {
						webView.invalidate();
					}
	                
	            } else if (reloadStatus == STATUS_UNDEFINED) {
	            	
	            	hidden = true;
	            	
	                this.load(false);
	                
	            } else {
	            	
	            	// Remaining case, CREATED: a preload is in progress, so the view is made
	            	// visible without starting another load.
	            	hidden = true;
	            	
	                this.setVisibility(View.VISIBLE);
	            }
	            
	        } else {
	            
	            // Without autoLoad, every show() goes through load, subject to the same 6 second
	            // throttle.
	            this.load(false);
		    }
        }
	}
	
	/**
	 * 停止加载全屏广告页面。
	 */
	public void stop() {

		if (webView != null) {

			// Only stops a page load in progress; the layout and state are kept.
			webView.stopLoading();
		}
	}

}
