package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Draws one dot per page and, on selection, paints the new dot black and the previous index's dot
 * white.
 */
public class BannerPagerChangeListener implements ViewPager.OnPageChangeListener {
	private ViewGroup dotsParentView;
	private int length;

	/**
	 * length must match the pager's page count, since the wrap-around case reads the dot at length
	 * - 1.
	 */
	public BannerPagerChangeListener(Context context, ViewGroup dotsRootView, int length) {
		dotsParentView = dotsRootView;
		this.length = length;
		init(context, length);
	}

	private void init(Context context, int size) {
		// Clears old dots so rebuilding with a new size does not leave extras behind.
		dotsParentView.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(context);
			dotsParentView.addView(image);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (dotsParentView != null) {
			ImageView lastView;
			// The dot whitened is always the one before the selected index, not the one actually
			// left; jumps of more than one page leave the old dot black.
			if (arg0 - 1 >= 0) {
				lastView = (ImageView) dotsParentView.getChildAt(arg0 - 1);
			} else {
				// wrapped around: the previous dot is the last one
				lastView = (ImageView) dotsParentView.getChildAt(length - 1);
			}
			// With no dots (length 0) lastView is null and nothing is painted.
			if (lastView != null) {
				lastView.setBackgroundColor(Color.WHITE);
				dotsParentView.getChildAt(arg0).setBackgroundColor(Color.BLACK);
			}
		}
	}
}
