package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Draws one dot per page and, on selection, paints the new dot black and the previous index's dot
 * white.
 */
public class BannerPagerChangeListener implements ViewPager.OnPageChangeListener {
	private ViewGroup dotsParentView;
	private int length;
	/** The page whose dot is black. */
	private int selected;

	/**
	 * length is the pager's page count: one dot per page.
	 */
	public BannerPagerChangeListener(Context context, ViewGroup dotsRootView, int length) {
		dotsParentView = dotsRootView;
		this.length = length;
		init(context, length);
	}

	private void init(Context context, int size) {
		// Clears old dots so rebuilding with a new size does not leave extras behind.
		dotsParentView.removeAllViews();
		int dot = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundColor(i == 0 ? Color.BLACK : Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.setMargins(dot / 2, 0, dot / 2, 0);
			dotsParentView.addView(image, lp);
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
			// The dot of the page left is whitened, whichever way or however far the pager moved.
			ImageView lastView = (ImageView) dotsParentView.getChildAt(selected);
			// With no dots (length 0) lastView is null and nothing is painted.
			if (lastView != null && arg0 < dotsParentView.getChildCount()) {
				lastView.setBackgroundColor(Color.WHITE);
				dotsParentView.getChildAt(arg0).setBackgroundColor(Color.BLACK);
				selected = arg0;
			}
		}
	}
}
