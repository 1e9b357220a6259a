/*
 * Image button that opens a popup of recommended apps and draws a "new" badge in its top-right
 * corner. When its window becomes visible it asks jalvaTia for app info, stores the new-item count
 * and redraws through the main-thread handler, and onDraw paints the badge while that count is
 * positive. A click checks the API level and the ad status, clears the badge, creates a fresh
 * RecommendedView and adds it to the activity's window manager at a scaled size. The button then
 * stays disabled until the popup's listener reports a dismissal or a failure, which also report
 * how long the popup was open.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalvatia.AdSizeConfig;
import com.jalvatia.JalvaTia;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.SwitchListener;
import com.jalvatia.util.Logger;

/**
 * 推荐应用按钮。
 *
 */
public class RecommendedButton extends ImageButton implements View.OnClickListener {
	/**
	 * Receives the not-supported and "ad close" failures raised by onClick.
	 */
	AdListener adListener;
	JalvaTia jalvaTia;
	
	/**
	 * Count of new items; onDraw paints the badge only when it is above 0.
	 */
	int badgeCount = 0;
	private Handler mainHandler = null;
	/**
	 * Once true, updateBadgeSize no longer sets the default image. Because setImageDrawable is
	 * overridden, the default image set by updateBadgeSize itself also sets this flag, so the
	 * default is applied on the first layout only.
	 */
	private boolean hasCustomImage = false;
	private boolean showBadge = true;
	private RecommendedView recommendedView;
	private Rect badgeRect = null;
	/**
	 * Badge height in pixels, recomputed on every layout by updateBadgeSize; the badge is drawn
	 * twice as wide.
	 */
	private int badgeSize = 0;

	private Drawable defaultDrawable = null;

	private Bitmap badgeBitmap = null;

	private Paint badgePaint = null;

	private DisplayMetrics metrics = null;
	
	private Context context = null;
	
	/**
	 * setTimeout replaces it only with non-negative values.
	 */
	long timeoutMs = 10000;

	public RecommendedButton(Context context) {
		super(context);
		initialize(context);
	}

	public RecommendedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		hasCustomImage = hasSrcAttribute(attrs);
	}

	public RecommendedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
		hasCustomImage = hasSrcAttribute(attrs);
	}

	/**
	 * Converts dp to pixels with the metrics captured in initialize.
	 */
	private int dpToPx(int possiblySize) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				possiblySize, metrics);
	}

	/**
	 * Shows the popup only from a live Activity, as a centred, non-focusable, transparent
	 * application window. An Exception re-enables the button, while an Error is swallowed and
	 * leaves it disabled.
	 */
	private void showPopup() {
	    
	    if (getContext() instanceof Activity) {

	        Activity activity = (Activity) getContext();
	        
	        if (activity.isFinishing()) {
	            return;
	        }
	        
	        if (activity != null) {

	            WindowManager manager = activity.getWindowManager();

	            DisplayMetrics  metrics = new DisplayMetrics();
	            manager.getDefaultDisplay().getMetrics(metrics);

	            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
	            params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	            params.gravity = Gravity.CENTER;
	            params.format = PixelFormat.TRANSPARENT;

	            AdSizeConfig config = jalvaTia.getAppInfo();
	            double scale = 0.9;
	            // The config's recommend scale is used only when the config exists and is not the
	            // default size; otherwise the popup takes 90% of the screen.
	            if (config != null && !config.isDefaultSize()) {
	                scale = config.getRecommendScale();
	            }
				params.width = (int) (metrics.widthPixels * scale);
				params.height = (int) (metrics.heightPixels * scale);

				// An already attached popup is removed first, so calling again after a
				// configuration change re-adds it at the new size.
				if (recommendedView != null && recommendedView.getParent() != null) {
					manager.removeView(recommendedView);
				}

				try {

					recommendedView.setVisibility(View.VISIBLE);
					manager.addView(recommendedView, params);

				} catch (Error e) {

				} catch (Exception e) {
					setEnabled(true);
				}
			}
		}
	}

	/**
	 * The badge scales with the button against a 90 dp reference, using the smaller axis. For
	 * example, a 180x120 px button at density 2 gives scales 1.0 and 0.67, so the badge size is
	 * min(100, 66) = 66 px. Non-positive sizes count as 90 px.
	 */
	private void updateBadgeSize(int w, int h) {

		if (w <= 0) {
			w = 90;
		}
		if (h <= 0) {
			h = 90;
		}

		final float sw = (float) w / dpToPx(90);
		final float sh = (float) h / dpToPx(90);
		int updatedWidth = (int) (sw * dpToPx(50));
		final int sugHeight = (int) (sh * dpToPx(50));

		badgeSize = updatedWidth < sugHeight ? updatedWidth : sugHeight;

		if (!hasCustomImage) {
			setScaleType(ScaleType.FIT_CENTER);
			setBackgroundColor(Color.TRANSPARENT);
			setImageDrawable(defaultDrawable);
		}
	}

	private void initialize(Context context) {
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
		badgePaint = new Paint();
		metrics = context.getResources().getDisplayMetrics();
		setOnClickListener(this);
		// Padding in raw pixels (10 right and top), not dp.
		setPadding(0, 10, 10, 0);

		// Missing drawables only print a stack trace; with no badge bitmap the badge is never
		// drawn.
		int idButtonImage = context.getResources().getIdentifier(
				"jalvatia_recommended", "drawable", context.getPackageName());
		if (idButtonImage != 0) {
			defaultDrawable = context.getResources().getDrawable(idButtonImage);
		} else {
			try {

				throw new Exception(
						"the RecommendedView button  resource 'jalvatia_recommended.png' cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int idBadgeImage = context.getResources().getIdentifier(
				"jalvatia_icon_new", "drawable", context.getPackageName());

		if (idBadgeImage != 0) {

			// The badge resource is cast to BitmapDrawable, so it must be a bitmap image.
			BitmapDrawable drawable = ((BitmapDrawable) context.getResources()
					.getDrawable(idBadgeImage));
			badgeBitmap = drawable.getBitmap();

		} else {
			try {

				throw new Exception(
						"the RecommendedView button resource 'jalvatia_icon_new.png' cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		jalvaTia = JalvaTia.getInstance(this.context);
	}

	private static void logDebug(final String msg) {
        Logger.d("RecommendedButton", msg);
	}

	/**
	 * Detects a src attribute in XML. It counts only when it resolves to a resource other than the
	 * two platform default button drawables, and the typed array is recycled in all cases.
	 */
	private boolean hasSrcAttribute(AttributeSet attrs) {
		boolean srcAttrFound = false;
		if (attrs != null) {
			TypedArray typedArray = getResources().obtainAttributes(attrs,
					new int[] { android.R.attr.src });
			if (typedArray != null) {
				try {
					logDebug("TypedArray length=====> " + typedArray.length());
					if (typedArray.length() != 0) {

						final int iconResId = typedArray.getResourceId(0,
								android.R.drawable.btn_default);

						if (iconResId != android.R.drawable.btn_default
								&& iconResId != android.R.drawable.btn_default_small) {
							srcAttrFound = true;
						}
					}

				} finally {
					typedArray.recycle();
				}
			}
		}
		return srcAttrFound;
	}

	/**
	 * Invalidates on the main looper, because onSwitched may be called off the UI thread.
	 */
	final void postUpdate() {

		mainHandler.post(new Runnable() {

			@Override
            public void run() {
				invalidate();
			}
		});
	}

	/**
	 * 销毁视图，释放资源。
	 * 
	 */
	public void destroy() {

		// Detaches the popup from the activity window if attached, then destroys and drops it;
		// without a popup it does nothing.
		if (recommendedView != null) {
            if (getContext() instanceof Activity) {

                WindowManager manager = ((Activity) getContext())
                        .getWindowManager();

                if (recommendedView.getParent() != null) {
                    manager.removeView(recommendedView);
                }
            }

			
			recommendedView.destroy();
			recommendedView = null;
		}
	}

	@Override
	public void onClick(View v) {

		// Below API 10 the failure is posted to the main thread and no popup opens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {

			if (adListener != null) {

				mainHandler.post(new Runnable() {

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

		final AdSizeConfig appInfo = jalvaTia.getAppInfo();

		// Missing app info or ad status 0 reports error -600 "ad close" and destroys any popup.
		if (appInfo == null || appInfo.getAdStatus() == 0) {

			if (adListener != null) {

				adListener.onFailedToReceiveAd(new PBException(
						-600, "ad close"));
			}

			destroy();

			return;
		}

		// Disabled here and re-enabled only by the popup listener or by a failed window add.
		setEnabled(false);
		
		// Opening the popup clears the new count both in the shared config and on the button.
		if ((appInfo != null) && (appInfo.getNewCount() > 0)) {
            appInfo.setNewCount(0);
            badgeCount = 0;
            invalidate();
        }
		
		// Click time captured for the open duration reported when the popup ends.
		final long now = System.currentTimeMillis();
		if (recommendedView != null) {
			recommendedView = null;
		}

		recommendedView = new RecommendedView(context);

		// The popup window is attached before its listener is set and before show() is called on
		// it.
		showPopup();

		recommendedView.setAdListener(new AdListener() {

			@Override
            public void onDismissScreen() {
			    // Reports the open duration in milliseconds, then allows the next click.
			    long duration = System.currentTimeMillis() - now;
			    jalvaTia.onRequest(duration);
				setEnabled(true);
			}

			@Override
			public void onPresentScreen() {

			}

			@Override
			public void onEventListener(String arg0, String arg1) {
			}

			@Override
			public void onFailedToReceiveAd(PBException arg0) {
			    // The same duration is reported on failure, and the popup's children are removed.
			    long duration = System.currentTimeMillis() - now;
                jalvaTia.onRequest(duration);
				setEnabled(true);
				recommendedView.removeAllViews();
			}

			@Override
			public void onLeaveApplication() {
				
			}
		});

		recommendedView.setReloadMode(false);
		recommendedView.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the popup window with the new screen metrics, but only while the popup holds
		// content.
		if (recommendedView != null
				&& recommendedView.getChildCount() > 0) {
			showPopup();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		// Badge rectangle in the top-right corner; for example, width 200 and badgeSize 50 give
		// (100, 0, 200, 50).
		badgeRect = new Rect(width - badgeSize * 2, 0, width, badgeSize);
		if (showBadge && badgeBitmap != null && badgeRect != null
				&& canvas != null && !badgeBitmap.isRecycled()
				&& badgeCount > 0) {
			Rect b = new Rect(0, 0, badgeBitmap.getWidth(),
					badgeBitmap.getHeight());
			canvas.drawBitmap(badgeBitmap, b, badgeRect, badgePaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int w = r - l;
		final int h = b - t;
		// Recomputes the badge size from the new bounds on every layout.
		updateBadgeSize(w, h);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {

			// Each time the window becomes visible, app info is requested again and the badge
			// count is refreshed from it.
			jalvaTia.requestInfo(new SwitchListener() {

				@Override
				public void onSwitched() {
					badgeCount = jalvaTia.getAppInfo().getNewCount();
					postUpdate();
				}

			});
		}
	}

	/**
	 * 设置监听器。
	 * 
	 * @param listener 监听器。
	 */
	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Every image setter marks the image as custom, so layout will not replace it with the default
	 * drawable.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		hasCustomImage = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		hasCustomImage = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		hasCustomImage = true;
	}

	@Override
	public void setImageState(int[] state, boolean merge) {
		super.setImageState(state, merge);
		hasCustomImage = true;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		hasCustomImage = true;
	}
	
	public void setTimeout(long time) {
		if (time >= 0) {
			timeoutMs = time;
		}
	}
}
