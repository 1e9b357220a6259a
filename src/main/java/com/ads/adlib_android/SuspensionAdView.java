/*
 * Floats an AdView in a PopupWindow anchored to a parent view at an x, y offset below the status
 * bar. show sizes the popup from the screen in the current orientation, builds the AdView once and
 * schedules SuspensionShowTask after 1500 ms; tryShow then displays the popup if the parent is
 * shown, or schedules another try 1500 ms later. The static instance points to the last one built
 * with a parent view, and show, tryShow and close act on it.
 */
package com.ads.adlib_android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;

public class SuspensionAdView extends PopupWindow implements Runnable {

	/**
	 * Copied from AdConfig at construction; setTransition has to come before the first show, since
	 * the AdView is created only once.
	 */
	private int transition = AdConfig.transition;

	@Override
	public void run() {
		tryShow();
	}

	private int x;
	private int y;

	private AdView adView;

	private Context context;
	private View parentView;

	private static SuspensionAdView instance = null;

	private int appKey;

	private int width;

	private int height;

	private int statusBarHeight;

	public SuspensionAdView() {
		super();

	}

	public SuspensionAdView(Context context) {
		super(context);

	}

	public SuspensionAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SuspensionAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SuspensionAdView(Context context, View parentView, int x, int y) {
		super(parentView);
		AdUtils.logDebug("SuspensionAdView", " SuspensionAdView(Context context, View parentView, int x, int y)");
		this.context = context;
		this.parentView = parentView;
		this.x = x;
		this.y = y;
		instance = this;

		appKey = MetaDataReader.getMetaInt(this.context, "appkey");
	}

	Handler handler = new SuspensionAdHandler(this);

	final void tryShow() {
		if (parentView.isShown()) {
			// The status bar height measured in show is added so y counts from below the bar.
			instance.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y + statusBarHeight);
		} else {
			Timer timer = new Timer();
			// A fresh Timer for each retry; tries repeat every 1.5 seconds until the parent is
			// shown.
			timer.schedule(new SuspensionShowTask(this), 1500);
		}
	}

	public void close() {
		if (instance != null && instance.isShowing()) {

			try {
				AdUtils.logDebug("SuspensionAdView", "mSuspensionAdView is closed");
				instance.dismiss();
			} catch (Exception er) {
				// If dismiss throws, the static instance is cleared.
				instance = null;
			}
		}
	}

	public void setAppKey(int appKey) {
		this.appKey = appKey;
	}

	public void setOnAdListenerEx(AdListenerEx listener) {
		AdUtils.listener = listener;
	}

	public void setTransition(int transition) {
		this.transition = transition;
	}

	public void show() {
		AdUtils.logDebug("SuspensionAdView", "mSuspensionAdView is show()");
		Display currentDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();

		AdConfig.orientation = context.getResources().getConfiguration().orientation;

		// In landscape the display's height is taken as the width, in portrait its width, and
		// otherwise 320.
		if (AdConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = currentDisplay.getHeight();
		} else if (AdConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = currentDisplay.getWidth();
		} else {
			width = 320;
		}
		float scale = AdConfig.referenceDpi / AdConfig.referenceWidth;
		// Example: width 480 and scale 0.15 give (int) 74.0 = 74; any result of 100 or more is cut
		// to 100.
		height = (int) (width * scale + 2);
		if (height >= 100) {
			height = 100;
		}

		// Built only on the first show, so a later setAppKey or setTransition does not reach it.
		if (adView == null) {
			adView = new AdView(context, appKey, transition);
		}

		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the decor view's visible frame is taken as the status bar height.
		statusBarHeight = frame.top;
		instance.setWidth(width);
		instance.setHeight(height);
		instance.setContentView(adView);

		Timer timer = new Timer();
		timer.schedule(new SuspensionShowTask(this), 1500);
	}
}
