/*
 * Shows banner ads as WebAd pages inside a ViewFlipper, animating from the old page to the new
 * one. Construction records the slot and channel in AdConfig, then init either shows the static
 * bufferedAd or posts this Runnable, whose run starts an AdRequestThread unless one is still
 * alive; that thread gets this view's handler through static fields. Window visibility restarts or
 * pauses the cycle, and detaching stops it. bufferedAd, requestThread and the AdConfig values are
 * static, so every AdView in the process shares them.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ViewFlipper implements Runnable
{

	/**
	 * Namespace prefix for the custom transition attribute; the app's package name is appended in
	 * the constructor.
	 */
	private final String schemaUri = "http://schemas.android.com/apk/res/";
	private final int defaultDelay = 700;
	private final int defaultInterval = 20;

	/**
	 * WebAd pages currently added to the flipper, oldest first; showAd keeps at most two.
	 */
	private List adList = new ArrayList();

	private LocationTracker requester;

	private boolean running = true;

	private Animation inAnimation;

	private Animation outAnimation;

	private Context context;

	private View flipperView;

	/**
	 * Static, so one request thread serves all AdView instances; run replaces it only after it has
	 * terminated.
	 */
	private static AdRequestThread requestThread = null;

	/**
	 * Ad kept for reuse across slots; when set, init shows it at once instead of posting a
	 * request.
	 */
	static AdData bufferedAd = null;

	String logTag = "AdView";

	private ConfigLoader loader = null;

	private boolean attached = false;

	Handler handler = new AdViewHandler(this);

	public static final int TRANSITION_FADE = 0; // 0为渐变动画

	public static final int TRANSITION_LEFT_PUSH = 1; // 1为左推动画

	public static final int TRANSITION_RIGHT_PUSH = 2; // 2为右推动画

	public static final int TRANSITION_TOP_PUSH = 3; // 3为向上推动画

	public static final int TRANSITION_BOTTOM_PUSH = 4; // 4为向下拉动画

	public static final int ROTATE3D = 5; // 5为3d旋转

	/**
	 * Picks a random in and out pair for each ad instead of a fixed transition.
	 */
	public static final int RONDAM_ANIMATION = 100;

	public AdView(Context context) {
		this(context, null);
		AdUtils.logInfo(logTag, "AdView(Context context)");
	}

	/// <summary>
	/// 在布局文件中直接添加，通过transition属性指明切换动画
	/// </summary>
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AdUtils.logInfo(logTag, "AdView(Context context, AttributeSet attrs) -- ");
		this.context = context;
		// Unlike the channel read below, this call is not guarded, so an exception from it
		// propagates out of the constructor.
		AdConfig.adSlot = MetaDataReader.getMetaInt(context, "appkey");
		try {
			AdConfig.channel = MetaDataReader.getMetaString(context, "l_channel");
		} catch (Exception er) {
			er.printStackTrace();
		}
		if (attrs != null) {
			// Keeps the current AdConfig.transition when the layout sets no transition attribute.
			AdConfig.transition = attrs.getAttributeIntValue(schemaUri + context.getPackageName(), "transition", AdConfig.transition);
		}
		init();
	}

	/**
	 * 
	 * @param context App context
	 * @param adslot 广告位ID
	 * @param transition 切换效果
	 */
	public AdView(Context context, int adslot, int transition) {
		super(context);
		AdUtils.logInfo(logTag,
				"AdView(Context context, int appKey, int startbackgroundColor, int endbackgroundColor, int textColor,"
						+ "int backgroundTransparent, int transition, boolean autoFit)");
		this.context = context;
		AdConfig.adSlot = adslot;
		AdConfig.transition = transition;
		try {
			AdConfig.channel = MetaDataReader.getMetaString(context, "l_channel");
		} catch (Exception er) {
			er.printStackTrace();
		}
		init();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AdUtils.logDebug(logTag, "finalize()");
	}

	final void showAd(AdData ad) {
		AdUtils.logInfo("showFreshAd", "showFreshAdID:" + ad.getAdId());
		final WebAd wb = new WebAd(context, ad, ad.isValid());
		AdUtils.logInfo("showFreshAd", "the adHead turns is:" + ad.getTurns());

		// Any other value leaves inAnimation and outAnimation as the previous call set them, or
		// null on the first call.
		switch (AdConfig.transition) {
		case TRANSITION_FADE:
			inAnimation = AnimationPresets.fadeIn();
			outAnimation = AnimationPresets.fadeInAlternate();
			break;
		case TRANSITION_LEFT_PUSH:// 左推动画
			inAnimation = AnimationPresets.slideInFromRight();
			outAnimation = AnimationPresets.slideOutToLeft();
			break;
		case TRANSITION_RIGHT_PUSH:// 右推动画
			inAnimation = AnimationPresets.slideInFromLeft();
			outAnimation = AnimationPresets.slideOutToRight();
			break;
		case TRANSITION_TOP_PUSH:// 向上推动画
			inAnimation = AnimationPresets.slideInFromBottom();
			outAnimation = AnimationPresets.slideOutToTop();
			break;
		case TRANSITION_BOTTOM_PUSH:// 向下拉动画
			inAnimation = AnimationPresets.slideInFromTop();
			outAnimation = AnimationPresets.slideOutToBottom();
			break;
		case ROTATE3D:// 3d旋转动画
			// Rotates around the centre of the last scaled ad size that WebAd stored in AdConfig.
			inAnimation = AnimationPresets.rotateIn(AdConfig.scaledWidth / 2.0f, AdConfig.scaledHeight / 2.0f);
			outAnimation = AnimationPresets.rotateOut(AdConfig.scaledWidth / 2.0f, AdConfig.scaledHeight / 2.0f);
			break;
		case RONDAM_ANIMATION:
			Animation[] animations = AnimationPresets.randomPairAnimations();
			inAnimation = animations[0];
			outAnimation = animations[1];
			break;
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);

		// The cast relies on WebAd having set RelativeLayout params, which it does when its ad
		// size is zero or has a positive side.
		RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) wb.getLayoutParams();
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int n = adList.size();
		// Example: with two pages present, the oldest is removed before the new one is added, so
		// the flipper holds the previous page and the new one.
		if (n >= 2) {
			removeView((View) adList.get(0));
			adList.remove(0);
		}
		adList.add(wb);
		addView(wb, rl_params);
		// The first ad is only added; later ones flip to the new page and then start a
		// CpmFeeThread for the page at index 0, the one just replaced.
		if (n > 0) {
			// 这方法是使用新的广告填充
			showNext();
			final WebAd oldAd = (WebAd) adList.get(0);
			CpmFeeThread nThread = new CpmFeeThread(oldAd.getAd().getAdId(), oldAd.getAd().getActionUrl());
			nThread.start();
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		if (loader == null) {
			loader = new ConfigLoader(context);
		}
		AdUtils.logInfo(logTag, "Init() -- ");
		// 设置背景
		setBackgroundColor(0);
		setLayoutParams(AdUtils.createLayoutParams());

		flipperView = this;

		AdUtils.logInfo(logTag, "initEx() ");
		// Clears any pending run before choosing between the buffered ad and a new request, so a
		// repeated init does not queue two runs.
		handler.removeCallbacks(this);
		running = true;
		requester = new LocationTracker(this.context);
		DeviceInfo.locationTracker = requester;

		DeviceInfo.init(context);

		// 这里是建一个缓冲站，用于各个广告位相互抢使用
		if (bufferedAd != null) {
			showAd(bufferedAd);
			AdUtils.logInfo(logTag, "initEx() " + "-- get ad from buffer..." + String.valueOf(bufferedAd.getAdId()));
		} else {
			handler.post(this);
		}

		AdRequestThread.context = this.context;
		AdRequestThread.handler = handler;
		AdRequestThread.locationTracker = requester;

		// load must run before getUpdateInfo; with no update info no report thread is started.
		loader.load();
		UpdateInfo udi = loader.getUpdateInfo();

		if (udi != null) {
			String url = udi.getUrl();
			int delay = udi.getDelay();
			ReportThread nThread = new ReportThread(context);
			nThread.setTarget(url);
			nThread.setDelay(delay);
			nThread.start();
		}

	}

	/**
	 * 结束当前广告位
	 */
	private void stop() {
		handler.removeCallbacks(this);
		// Static flag, so this stops the shared request thread for every AdView, not only this
		// one.
		AdRequestThread.running = false;
		running = false;
		requester.stopUpdates();
	}

	/**
	 * 跟随View的销毁停止广告位的工作
	 */
	@Override
	protected void onDetachedFromWindow() {
		AdUtils.logInfo(logTag, "onDetachedFromWindow");
		try {
			// An IllegalArgumentException from the flipper's detach is caught so flipping stops,
			// and the finally block still stops requests.
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException er) {
			stopFlipping();
		} finally {
			stop();
		}

	}

	/**
	 * 跟随View的窗口状态过程变化停止与启动广告位相应的动作
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		long diff = 0;
		switch (visibility) {
		case View.VISIBLE:
			handler.removeCallbacks(this);
			running = true;
			// Each return to VISIBLE creates a new LocationTracker, which stop and the GONE case
			// later stop.
			requester = new LocationTracker(context);
			if (bufferedAd != null) {
				if (bufferedAd != null) {
					// Time left until the buffered ad's show time ends. Example: loaded 5000 ms
					// ago with showTime 8 gives 5000 - 8000 = -3000, so the next run comes in 3000
					// ms; once the show time has passed, it comes after 2000 ms.
					diff = System.currentTimeMillis() - bufferedAd.getLoadTime() - bufferedAd.getShowTime() * 1000;
					if (diff < 0) {
						diff = Math.abs(diff);
					} else {
						diff = 2000;
					}

				}
				handler.postDelayed(this, diff);
				AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- " + " diff:" + String.valueOf(diff));
			} else {
				handler.post(this);
			}

			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- " + "WindowVisibility(VISIBLE):"
					+ String.valueOf(visibility));
			break;
		case View.INVISIBLE:
			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- " + "visibility:" + String.valueOf(visibility));
			break;
		// GONE stops location updates, pending runs and the request thread; INVISIBLE leaves
		// everything running.
		case View.GONE:
			requester.stopUpdates();
			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- " + "WindowVisibility(GONE):"
					+ String.valueOf(visibility));
			handler.removeCallbacks(this);
			AdRequestThread.running = false;
			running = false;
			break;
		}

	}

	/**
	 * 连接广告位服务器的方式
	 */
	@Override
	public void run() {
		AdUtils.logInfo(logTag, "run() ");
		// Does nothing once stop or a GONE window has cleared running.
		if (running) {
			if (requestThread == null) {
				requestThread = new AdRequestThread();
				requestThread.start();

				AdUtils.logInfo(logTag, "run() " + " -- run start requestfreshad one...");
			} else {
				AdUtils.logSdk("thread state:" + requestThread.getState().toString());
				// A thread still alive is left alone, so repeated posts never start a second
				// concurrent request.
				if (requestThread.getState() == Thread.State.TERMINATED) {
					requestThread = new AdRequestThread();
					requestThread.start();
					AdUtils.logInfo(logTag, "run() " + " -- run start requestfreshad...");
				} else {
					AdUtils.logWarn("ADLIB_SDK", "thread is run");
				}
			}
		}
	}

	/**
	 * 注册一个接口用于处理广告的各种处理状态
	 */
	public void setOnAdListenerEx(AdListenerEx listener) {
		// The listener is static on AdUtils, so it replaces one set by any other ad view.
		AdUtils.listener = listener;
	}

}
