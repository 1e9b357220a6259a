/*
 * Presents a full-screen ad: a FullAd web page with a close button at its top right, covering the
 * activity and starting hidden. GetFullAd posts this Runnable at most once per ten seconds; run
 * shows a progress dialog and starts a FullAdRequestThread unless one is still alive, passing it
 * this view's handler and location tracker through static fields. The close button calls the
 * registered AdListener or, without one, hides the view.
 */
package com.ads.adlib_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AdViewFull extends RelativeLayout implements View.OnClickListener, Runnable {
	protected static AdData sharedAd = null;
	FullAd fullAd = null;

	Activity activity;

	private Handler handler = new AdViewFullHandler(this);

	private LocationTracker requester;

	/**
	 * Static, so all full-screen views share one request thread.
	 */
	private static FullAdRequestThread loadThread = null;

	protected static ProgressDialog progressDialog = null;

	/**
	 * Time of the last accepted GetFullAd call in milliseconds; static, so the ten-second limit
	 * spans all instances.
	 */
	static long lastRequestMillis = 0;

	private RelativeLayout.LayoutParams fullParams;
	private RelativeLayout.LayoutParams closeParams;
	private ImageButton closeButton;

	public AdViewFull(Activity activity) {
		this(activity, null);
		AdUtils.logDebug("AdViewFull", " AdViewFull(Context context) ");

	}

	public AdViewFull(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires an Activity context; any other Context throws ClassCastException.
		this.activity = (Activity) context;
		AdUtils.logDebug("AdViewFull", " AdViewFull(Context context, AttributeSet attrs) ");

		try {
			AdConfig.adSlot = MetaDataReader.getMetaInt(context, "appkey");
		} catch (Exception er) {
			er.printStackTrace();
		}
		try {
			AdConfig.channel = MetaDataReader.getMetaString(context, "l_channel");
		} catch (Exception er) {
			er.printStackTrace();
		}

		this.fullAd = new FullAd(context);

		Bitmap closeBitmap = AdUtils.loadBitmap("cancel_round.png");
		closeButton = new ImageButton(context);
		fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setLayoutParams(closeParams);
		closeButton.setImageBitmap(closeBitmap);
		closeButton.setOnClickListener(this);

		setLayoutParams(fullParams);

		addView(fullAd, fullAd.getLayoutParams());
		addView(closeButton, closeButton.getLayoutParams());

		// A view from a layout is added by its inflater.
		if (attrs == null)
			activity.addContentView(this, fullParams);
		// Starts hidden, and focusable in touch mode so the key listener can receive key events.
		setVisibility(View.GONE);
		setFocusableInTouchMode(true);
		setOnKeyListener(new AdViewFullKeyListener(this));
		try {
			AdConfig.adSlot = MetaDataReader.getMetaInt(this.activity, "appkey");
		} catch (Exception er) {
			er.printStackTrace();
		}

		requester = new LocationTracker(activity);
		FullAdRequestThread.context = activity;
		FullAdRequestThread.handler = handler;
		FullAdRequestThread.locationTracker = requester;
		DeviceInfo.locationTracker = requester;
		DeviceInfo.init(activity);
	}

	/**
	 * 隐藏全屏广告
	 */
	public void DismissAd() {
		setVisibility(View.GONE);
	}

	/**
	 * 直接请求当前广告位服务器的配置信息，以便产生第一个广告
	 */
	public void GetFullAd() {

		// Example: a call 4000 ms after the last accepted one is rejected, reported as a connect
		// failure and answered with message 400; the timestamp is not updated, so the window still
		// ends ten seconds after the accepted call.
		if (System.currentTimeMillis() - lastRequestMillis < 10000) {
			AdUtils.notifyConnectFailed("the ad is requesting!");
			handler.sendEmptyMessage(400);
		} else {
			lastRequestMillis = System.currentTimeMillis();

			handler.post(this);
		}
		AdUtils.logDebug("AdViewFull", "startMillis" + String.valueOf(lastRequestMillis));
	}

	/**
	 * It returns the current sdk version
	 */
	public String getVersion() {
		return AdConfig.sdkVersion;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			// The id passed is the close button's, since this listener is set only on it.
			clickListener.OnClickAd(v.getId());
		} else {
			DismissAd();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		AdUtils.logDebug("AdViewFull", "onDetachedFromWindow ");
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.VISIBLE:
			AdUtils.logDebug("AdViewFull", "WindowVisibility(VISIBLE):" + String.valueOf(visibility));
			requester = new LocationTracker(activity);
			break;
		case View.INVISIBLE:
			AdUtils.logDebug("AdViewFull", "WindowVisibility(INVISIBLE):" + String.valueOf(visibility));
			break;
		case View.GONE:
			AdUtils.logDebug("AdViewFull", "WindowVisibility(GONE):" + String.valueOf(visibility));
			// requester is recreated on each VISIBLE and stopped on GONE.
			requester.stopUpdates();
			break;
		}

	}

	@Override
	public void run() {
		// bl is true when no request thread exists or the last one has terminated; otherwise the
		// call is ignored.
		boolean bl = false;
		if (loadThread == null) {
			bl = true;
		} else if (loadThread.getState() == Thread.State.TERMINATED) {
			bl = true;
		}
		if (bl) {
			progressDialog = ProgressDialog.show(activity, "", "正在加载...");
			progressDialog.setCancelable(true);
			loadThread = new FullAdRequestThread();
			loadThread.start();
		}
	}

	/**
	 * It fills a input ID to this AdViewFull
	 */
	public void setAppKey(int appKey) {
		// AdConfig is static, so this changes the slot for every ad view.
		AdConfig.adSlot = appKey;
	}

	/**
	 * It sets a listener that receives the callback of ad status
	 */
	public void setOnAdListenerEx(AdListenerEx listener) {
		AdUtils.listener = listener;
	}

	AdListener clickListener;

	/**
	 * It registers a listener that receives the callback of click AD
	 */
	public void setOnClickAdListener(AdListener listener) {
		clickListener = listener;
	}

}
