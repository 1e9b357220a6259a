/*
 * Before each draw it sizes the full-screen ad as the screen times the configured scale. It caps
 * the long side at 900dp and the short side at 600dp, trims the result to 3:2, and stores it in
 * adWidth and adHeight.
 */
package com.jalvatia.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import com.jalvatia.AdSizeConfig;
import com.jalvatia.JalvaTia;

/**
 * 全屏广告：按屏幕与全屏比例计算广告尺寸，最大900x600dp并保持3:2
 */
final class FullAdPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final CustomFullAdView view;
	final Context context;

	FullAdPreDrawListener(CustomFullAdView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public boolean onPreDraw() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		AdSizeConfig config = JalvaTia.getInstance(context).getAppInfo();
		// With no app config, the scale defaults to 0.9.
		double scale = config != null ? config.getFullScreenScale() : 0.9;
		int width = (int) (metrics.widthPixels * scale);
		int height = (int) (metrics.heightPixels * scale);
		int longSide = (int) (900 * metrics.density);
		int shortSide = (int) (600 * metrics.density);
		if (width > height) {
			width = Math.min(width, longSide);
			height = Math.min(height, shortSide);
			// For example, 1920x1080 at density 2 and scale 0.9 gives 1728x972, which passes the
			// 1800 and 1200 caps; width then becomes min(1728, 1458) = 1458, and height stays 972.
			width = Math.min(width, height * 3 / 2);
			height = Math.min(height, width * 2 / 3);
		} else {
			height = Math.min(height, longSide);
			width = Math.min(width, shortSide);
			height = Math.min(height, width * 3 / 2);
			width = Math.min(width, height * 2 / 3);
		}
		view.adWidth = width;
		view.adHeight = height;
		return true;
	}
}
