/*
 * A lazily created singleton that reads its ids from manifest meta-data, starts device and
 * monitoring helpers, runs server requests on a two-thread pool and adds ad views as separate
 * windows over an activity. getInstance must be called first, and it queues a switch fetch that
 * writes impressInterval and scan back into this object. Each ad view kind is built once, kept in
 * a field shared with its listener wrapper, and cleared only by the matching destroy method; the
 * close methods only hide it.
 */
package com.jalvatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalvatia.config.AppConfig;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.util.Logger;
import com.jalvatia.util.PrefStore;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.listener.StringCallback;
import com.jalvatia.listener.SwitchListener;
import com.jalvatia.monitor.MonitorManager;
import com.jalvatia.monitor.NetworkMonitor;
import com.jalvatia.request.BaseRequest;
import com.jalvatia.request.DurationReportRequest;
import com.jalvatia.request.GetVgRequest;
import com.jalvatia.request.InfoRequest;
import com.jalvatia.request.PurchaseVgSpendRequest;
import com.jalvatia.view.FullScreenAdView;
import com.jalvatia.view.InnerAdView;
import com.jalvatia.view.RecommendedView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JalvaTia API与广告交互主类
 * 
 */
public class JalvaTia {

	/** App版本号 */
	private String versionName = "";

	/** 当前执行环境上下文 */
	Context context = null;

	/**
	 * App信息
	 */
	AdSizeConfig appInfo;

	/**
	 * App Identifier for a specific application
	 */
	private static String appId = "";
	/**
	 * AdMob Identifier
	 */
	private static String adMobId = "";
	
	/**
	 * 默认请求间隔
	 */
	public static final int DEFAULT_REQUEST_INTERVAL = 75;
	
	/**
	 * 展示间隔
	 */
	int impressInterval = DEFAULT_REQUEST_INTERVAL;
	
	/**
	 * 是否扫描创意
	 */
	int scan = 0;

	/**
	 * Milliseconds after a reload-mode call during which a received ad is still forwarded; only
	 * setFullAdReloadMode changes it.
	 */
	long reloadTimeout = 10000;

	/**
	 * 服务器模式标识
	 */
	private boolean serverMode = false;
	
	/**
	 * 互动（全屏）广告对象实例
	 */
	FullScreenAdView fullAd = null;
	/** 
	 * 浮标广告对象实例
	 */
	RecommendedView recommendedAd = null;

	/**
	 * Created on the first getInstance call and not replaced afterwards.
	 */
	private static JalvaTia instance = null;
	
	private JalvaTia(Context context) {
		
		// Setup runs only while the static appId is empty, so an id set through setAppID before
		// the first getInstance skips initialize and leaves context null.
		if (TextUtils.isEmpty(appId)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				appId = appInfo.metaData.getString("jalvatia_adid");
				adMobId = appInfo.metaData.getString("jalvatia_admobid");
				// A missing key and a missing metaData bundle both end in the catch, which resets
				// both ids to empty; initialize still runs afterwards.
				if (TextUtils.isEmpty(appId)) {
					throw new Exception("Illegal Meta Data in AndroidManifest.xml,"
							+ "jalvatia_adid must can not be empty");
				}
			} catch (Exception e) {
				Log.e("JalvaTia", String.valueOf(e.getMessage()));
				appId = "";
				adMobId = "";
			}
			initialize(context, appId, adMobId);
		}
	}

	static boolean switchRequested = false;
	
	/**
	 * Every call asks for the switch fetch, and the request goes out until a fetch has succeeded;
	 * calls made while one is still running queue another.
	 */
	public static JalvaTia getInstance(Context context) {
		
		if (instance == null) {
			instance = new JalvaTia(context);
		}
		instance.requestSwitch(context, getAppID(), getAppVersion(), null);
		return instance;
	}
	
	/**
	 * Instance initializers run before the constructor body, so the pool already exists when
	 * getInstance calls requestSwitch.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * 获取当前PunchBox SDK版本号
	 * @return 当前sdk的版本号
	 */
	public static String getSDKVersion() {
		return "3.2.3";
	}

	/**
	 * 获取当前AD服务器终端请求ID
	 * @return 终端请求唯一ID
	 */
	public String getCKID() {
		// Returns an empty string until DeviceInfo has been initialized.
		return DeviceInfo.getInstance() != null ? DeviceInfo.getInstance().getCkid() : "";
	}

	/**
	 * 请求SDK初始化操作，并开启后台监测服务
	 * @param context 当前执行环境上下文
	 * @param appID App Identifier for a specific application
	 * @param admobID AdMob Identifier
	 */
	private void initialize(Context context, String appID, String admobID) {
		// Below API 10 (2.3.3) nothing is set up and context stays null; the ad methods then
		// report an unsupported device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

			if (context == null) {
				throw new IllegalArgumentException("parameter activity must be not null");
			}

			this.context = context;
			JalvaTia.appId = appID;
			JalvaTia.adMobId = admobID;

			try {
				// Falls back to "1.0.0" if the lookup fails; this value goes to NetworkMonitor and
				// into the switch URL.
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				versionName = "1.0.0";
				e.printStackTrace();
			}

			appInfo = new AdSizeConfig();

			// The helpers get the application context, so they are not tied to the calling
			// activity's lifetime.
			DeviceInfo.init(context.getApplicationContext(), true);
			AuthUtils.check(context.getApplicationContext());

			NetworkMonitor.init(context.getApplicationContext(), appID, versionName);

			MonitorManager.getInstance(context.getApplicationContext()).start();
		}
	}

	/**
	 * Scans all launcher activities for one fixed package name and returns false when there is no
	 * context.
	 */
	private boolean isMarketInstalled() {
		if (context != null) {
			final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, PackageManager.GET_ACTIVITIES);
			for (ResolveInfo info : apps) {
				String in = info.activityInfo.applicationInfo.packageName;
				if (in.equals("com.anzhuoshangdian.market")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 显示基于请求发送的广告To窗口
	 * @param activity 当前执行环境上下文
	 * @param adView 广告视图对象
	 * @param center 是否根据广告视图的显示尺寸大小，居中显示
	 */
	private void showAdWindow(Activity activity, View adView, boolean center) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		WindowManager windowManager = activity.getWindowManager();
		android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The ad becomes an application window that never takes focus, so key input keeps going to
		// the activity.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		if (center) {
			layoutParams.gravity = Gravity.CENTER;
		} else {
			layoutParams.gravity = Gravity.BOTTOM;
		}
		layoutParams.format = PixelFormat.TRANSPARENT;
		double scale = 1;
		// Without size config the scale stays 1; otherwise centred windows use centerScale and
		// bottom ones use bottomScale.
		if (appInfo != null && !appInfo.isEmpty()) {
			scale = center ? appInfo.centerScale() : appInfo.bottomScale();
		}
		int width, height;
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Before its first layout the content view has no size; the screen's is used then.
		if (activity instanceof Activity && activity.getWindow().findViewById(android.R.id.content).getWidth() > 0) {
			final View contentView = activity.getWindow().findViewById(android.R.id.content);
			width = (int) (contentView.getWidth() * scale);
			height = (int) (contentView.getHeight() * scale);
		} else {
			width = (int) (dm.widthPixels * scale);
			height = (int) (dm.heightPixels * scale);
		}

		// Centred windows are limited to 900x600 dp, or 600x900 dp when width does not exceed
		// height, and then cut to 3:2. Example at density 2 with a 2000x800 area: width clamps to
		// 1800, and since 1800/800 > 1.5, width becomes 1.5*800 = 1200, giving 1200x800.
		if (center) {
			float density = dm.density;
			if (center) {
				// 限制窗口尺寸，并保持3:2的比例
				if (width > height) {
					if (width > (int) (900 * density)) {
						width = (int) (900 * density);
					}
					if (height > (int) (600 * density)) {
						height = (int) (600 * density);
					}
					if ((double) width / (double) height > 1.5) {
						width = (int) (1.5 * height);
					} else {
						height = 2 * width / 3;
					}
				} else {
					if (height > (int) (900 * density)) {
						height = (int) (900 * density);
					}
					if (width > (int) (600 * density)) {
						width = (int) (600 * density);
					}
					if ((double) height / (double) width > 1.5) {
						height = 3 * width / 2;
					} else {
						width = 2 * height / 3;
					}
				}
			}
		}

		layoutParams.width = width;
		layoutParams.height = height;

		// A view that is already attached is removed first, because adding an attached view
		// throws.
		if (adView != null && adView.getParent() != null) {
			windowManager.removeView(adView);
		}

		// Any failure while adding is swallowed, so the caller gets no sign that the view is not
		// shown.
		try {

			windowManager.addView(adView, layoutParams);
			adView.postInvalidate();
		} catch (Throwable e) {
			// ignored
		}
	}

	/**
	 * 获取当前App信息对象实例
	 * @return App信息对象实例
	 */
	public AdSizeConfig getAppInfo() {
		return appInfo;
	}

	/**
	 * 发送Server请求，这是一个异步调用请求
	 * @param request 请求对象
	 * @param httpMethod 当前请求方法
	 * @param listener 请求返回事件监听器
	 */
	public void request(final BaseRequest request, final String httpMethod, final RequestListener listener) {
		// The pool is rebuilt if null, and DeviceInfo is initialized on demand when a context
		// exists.
		if (executor == null)
			executor = Executors.newFixedThreadPool(2);
		
		if (DeviceInfo.getInstance() == null && context != null) {
			DeviceInfo.init(context.getApplicationContext(), false);
		}
		
		executor.execute(new RequestTask(this, request, httpMethod, listener));
	}

	/**
	 * 发送Server请求，这是一个异步调用请求
	 * @param request 请求对象
	 * @param httpMethod 当前请求方法
	 * @param listener 请求返回事件监听器
	 */
	public void request(final BaseRequest request, final String httpMethod, final StringCallback listener) {
		if (executor == null)
			executor = Executors.newFixedThreadPool(2);

		if (DeviceInfo.getInstance() == null && context != null) {
			DeviceInfo.init(context.getApplicationContext(), false);
		}
		executor.execute(new CallbackRequestTask(this, request, httpMethod, listener));
	}

	/**
	 * 返回当前请求间隔
	 * @return 请求间隔（轮询频率）
	 */
	public int getImpressInterval() {
		return impressInterval;
	}

	/**
	 * 请求VG信息
	 */
	public void getVG(StringCallback listener) {
		request(new GetVgRequest(), "GET", listener);
	}

	/**
	 * 获取当前App版本号
	 * @return 当前App版本号
	 */
	public static String getAppVersion() {
		return instance != null ? instance.versionName : "";
	}
	
	/**
	 * 获取当前SDK请求控制点
	 */
	public void requestInfo(final SwitchListener listener) {
		// The reply goes through InfoRequestCallback, which gets this instance and the listener.
		request(new InfoRequest(), "GET", new InfoRequestCallback(this, listener));
	}
	
	/**
	 * 请求开关信息
	 */
	public void requestSwitch(Context context, String appid, String version, final SwitchListener listener) {
		// Skipped once a fetch has succeeded; the app id and version go into the query string.
		if (!switchRequested) {
			String url = AppConfig.host("http://switching.adsdk.example/v1/?appid=" + appid + "&ver=" + version);
			executor.execute(new SwitchTask(this, url, context, listener));
		}
	}

	/**
	 * 返回是否启用扫描创意模式
	 */
	public int getScan() {
		return scan;
	}

	/**
	 * 设置当前App id，一般情况无需去设置，App id是在SDK初始化过程中自动去获取
	 * @param context 当前执行环境上下文
	 * @param appID App Identifier for a specific application
	 */
	public void setAppID(Context context, String appID) {
		JalvaTia.appId = appID;
		NetworkMonitor.init(context.getApplicationContext(), appID, this.versionName);
	}

	/**
	 * 获取当前App id
	 * @return 当前App的id
	 */
	public static String getAppID() {
		return JalvaTia.appId;
	}
	
	/**
	 * 设置当前AdMob id
	 * @param adMobId AdMob Identifier
	 */
	public void setAdMobID(String adMobId) {
		JalvaTia.adMobId = adMobId;
	}

	/**
	 * 获取当前AdMob id
	 * @return 当前AdMob id
	 */
	public String getAdMobID() {
		return JalvaTia.adMobId;
	}
	
	/**
	 * 清除回收相关资源
	 */
	public void release() {
		if (context != null) {
			final MonitorManager monitorManager = MonitorManager.getInstance(context);
			if (monitorManager != null) {
				monitorManager.stop();
			}
			// Clearing the flag lets the next getInstance fetch the switches again; the executor
			// and ad views are not touched.
			switchRequested = false;
		}
	}

	/**
	 * 设置当前是否处于测试模式
	 * @param testMode 测试开关
	 */
	public void setTestMode(boolean testMode) {
		AppConfig.testMode = testMode;
	}

	/**
	 * 设置当前是否启用，服务器端终端控制开关
	 * @param serverMode true：启用；false：禁用
	 */
	public void setServerMode(boolean serverMode) {
		// Enabling also starts an info request with no listener.
		if (serverMode) {
			this.serverMode = true;
			requestInfo(null);
		} else {
			this.serverMode = false;
		}
	}
	
	/**
	 * 启用或禁用Log Cat输出
	 * @param loggingEnable true：启用；false：禁用
	 */
	public void enableLogging(boolean loggingEnable) {
		Logger.setEnabled(loggingEnable);
	}
	
	/**
	 * 是否启用远端服务器控制
	 * @return true：启用；false：禁用
	 */
	public boolean isServerMode() {
		return serverMode;
	}
	
	/**
	 * 调用购买请求
	 * @param usID 自定义用户标识
	 */
	public void purchaseVG(String usID, StringCallback listener) {
		request(new PurchaseVgSpendRequest(usID), "POST", listener);
	}

	/**
	 * 设置互动（全屏）广告视图的刷新属性
	 * @param reloadTimeout 刷新参数
	 * @param activity 当前执行环境上下文
	 * @param listener 互动广告事件监听器
	 * @param autoRefresh 是否启用刷新机制
	 * @return 互动（全屏）广告视图
	 */
	public FullScreenAdView setFullAdReloadMode(int reloadTimeout, Activity activity, AdListener listener,
			boolean autoRefresh) {

		// On unsupported devices the failure goes through the listener, if any, and no view is
		// created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (listener != null) {
				listener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_NOT_SUPPORT_DEVICE, "lowest support level 2.3.3"));
			}
			return null;
		}

		if (activity == null) {
			throw new IllegalArgumentException("parameter activity must be not null");
		}

		final long startTime = System.currentTimeMillis();

		// Climbs to the outermost parent activity, because the window must belong to the top-level
		// activity and not to an embedded child.
		for (; activity.getParent() != null; activity = activity.getParent()) {
			// NOOP
		}

		// Only the first call builds and shows the view; later calls return the existing view and
		// ignore the new timeout, listener and refresh flag.
		if (fullAd == null) {
			fullAd = new FullScreenAdView(activity);
			showAdWindow(activity, fullAd, true);

			fullAd.setAdListener(new FullAdListener(this, startTime, listener));
			// Set after the wrapper is built, but the wrapper reads it at callback time, so the
			// new value applies.
			this.reloadTimeout = reloadTimeout;
			fullAd.setReloadMode(autoRefresh, 0);
		}
		return fullAd;
	}

	/**
	 * 设置浮标视图的刷新属性
	 * @param activity 当前执行环境上下文
	 * @param listener 浮标刷新事件监听
	 * @param autoRefresh 是否启用标视图的刷新机制
	 */
	public void setRecAdReloadMode(Activity activity, AdListener listener, boolean autoRefresh) {
		// Unlike setFullAdReloadMode, this returns early only when a listener is given; with a
		// null listener it goes on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && listener != null) {
			listener.onFailedToReceiveAd(new PBException(PBException.ERRORCODE_NOT_SUPPORT_DEVICE, "lowest support level 2.3.3"));
			return;
		}

		if (activity == null) {
			throw new IllegalArgumentException("parameter activity must be not null");
		}

		long startTime = System.currentTimeMillis();

		for (; activity.getParent() != null; activity = activity.getParent())
			;

		// As with the full-screen ad, only the first call takes effect; reloadTimeout keeps
		// whatever value it last had.
		if (recommendedAd == null) {
			recommendedAd = new RecommendedView(activity);
			showAdWindow(activity, recommendedAd, false);

			recommendedAd.setAdListener(new RecommendedAdListener(this, startTime, listener));
			recommendedAd.setReloadMode(autoRefresh);
		}
	}

	/**
	 * 展示互动（全屏）广告
	 * @param activity 当前执行环境上下文
	 * @return 互动（全屏）广告视图
	 */
	public FullScreenAdView showFullAd(Activity activity) {
		if (fullAd != null) {
			fullAd.show();
		}
		return fullAd;
	}

	/**
	 * The view was added through the top-level activity's window manager, so removal climbs to it
	 * first; errors are only printed.
	 */
	public void closeInnerAd(Activity activity, final InnerAdView adView) {
		if (adView != null) {
			if (adView.getParent() != null) {
				try {
					WindowManager windowManager = activity.getWindowManager();

					while (activity.getParent() != null) {
						activity = activity.getParent();
						windowManager = activity.getWindowManager();
					}

					windowManager.removeView(adView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the fixed package is installed or a limit is reached. Example: with count
	 * 2, todayCount 1 and time set to yesterday, the dates differ, so the view is shown and the
	 * store gets todayCount 1 and count 3.
	 */
	public InnerAdView showInnerAd(Activity activity) {
		if (isMarketInstalled()) {
			return null;
		}
		// Shown at most 5 times in total and once per day
		String currentDate = (String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
		PrefStore prefStore = new PrefStore(activity);
		int count = prefStore.getInt("count", 0);
		int todayCount = prefStore.getInt("todayCount", 0);
		String lastDate = prefStore.getString("time", "");
		if (count >= 5) {
			return null;
		}
		if (todayCount >= 1 && currentDate.equals(lastDate)) {
			return null;
		}
		InnerAdView innerAdView = null;
		for (; activity.getParent() != null; activity = activity.getParent())
			;
		innerAdView = new InnerAdView(activity);
		showAdWindow(activity, innerAdView, true);
		innerAdView.show();
		count += 1;
		todayCount += 1;
		// On a new day todayCount is reset to 1 rather than incremented.
		if (currentDate.equals(lastDate)) {
			prefStore.putInt("todayCount", todayCount);
		} else {
			prefStore.putInt("todayCount", 1);
		}

		prefStore.putInt("count", count);
		prefStore.putString("time", currentDate);
		return innerAdView;
	}

	/**
	 * Type 1 sets up the recommended view with auto-refresh and shows it; type 2 opens a fixed
	 * file URL through MonitorManager; any other value does nothing.
	 */
	public void showInnerRecommend(Activity activity, AdListener listener, int type) {
		if (type == 1) {
			setRecAdReloadMode(activity, listener, true);
			showRecommendedAd(activity);
		} else if (type == 2) {
			MonitorManager.getInstance(activity).open(activity, "file:///anzhuoshangdian.apk", 0);
		}
	}

	/**
	 * 销毁互动（全屏）广告
	 * @param activity 当前执行环境上下文
	 */
	public void destroyFullAd(Activity activity) {
		// fullAd is cleared only when removal succeeds; a view without a parent is kept and reused
		// by setFullAdReloadMode.
		if (fullAd != null) {
			if (fullAd.getParent() != null) {
				try {
					WindowManager windowManager = activity.getWindowManager();

					while (activity.getParent() != null) {
						activity = activity.getParent();
						windowManager = activity.getWindowManager();
					}

					windowManager.removeView(fullAd);
					fullAd = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 销毁浮标广告
	 * @param activity 当前执行环境上下文
	 */
	public void destroyRecommendedAd(final Activity activity) {
		if (recommendedAd != null) {
			if (recommendedAd.getParent() != null) {
				try {
					Activity targetActivity = activity;
					// Climbs to the top-level activity whose window manager holds the view.
					for (; targetActivity.getParent() != null; targetActivity = targetActivity.getParent())
						;

					WindowManager windowManager = targetActivity.getWindowManager();

					windowManager.removeView(recommendedAd);
					recommendedAd = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭互动（全屏）广告视图
	 * @param activity 当前执行环境上下文
	 * @return true：提交关闭执行控制；false：没有可关闭的互动（全屏）广告
	 */
	public boolean closeFullAd(Activity activity) {
		// Only hides the view; it stays attached, and showFullAd can show it again.
		if (fullAd != null && fullAd.getVisibility() == View.VISIBLE) {
			fullAd.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * 关闭浮标视图
	 * @param activity 当前执行环境上下文
	 * @return true：提交关闭执行控制；false：没有可关闭的浮标
	 */
	public boolean closeRecommendedAd(Activity activity) {
		if (recommendedAd != null && recommendedAd.getVisibility() == View.VISIBLE) {
			recommendedAd.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * 打开浮标视图 
	 * @param activity 当前执行环境上下文
	 * @return 浮标视图，没有可用的浮标时为null
	 */
	/**
	 * 上报推荐墙的展示时长
	 * @param duration 毫秒
	 */
	public void onRequest(long duration) {
		// Milliseconds become whole seconds by truncation (2999 gives 2), and the report is sent
		// with no callback.
		request(new DurationReportRequest((int) (duration / 1000), 1), "GET", (StringCallback) null);
	}

	/**
	 * Returns null until setRecAdReloadMode has built the view.
	 */
	public RecommendedView showRecommendedAd(Activity activity) {
		if (recommendedAd != null) {
			recommendedAd.show();
		}
		return recommendedAd;
	}

}
