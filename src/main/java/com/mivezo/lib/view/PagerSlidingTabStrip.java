/*
 * Builds one text tab for each page of a ViewPager's adapter in a row that scrolls sideways;
 * tapping a tab switches the pager to that page. setViewPager installs its own page listener on
 * the pager. That listener highlights the selected tab, scrolls it to the middle, and forwards
 * every callback to the listener set here. The pager's adapter must already be set.
 * setShouldExpand must be called before setViewPager, because tab sizes are chosen when the tabs
 * are built.
 */
package com.mivezo.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签，点击切换，当前页的标签高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int SELECTED = 0xff3f9fe0, NORMAL = 0xff666666;
	private final LinearLayout tabsLL;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	private boolean shouldExpand;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport lets the tab row stretch to the strip's width, so expanded tabs can share
		// that width.
		setFillViewport(true);
		tabsLL = new LinearLayout(context);
		addView(tabsLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	/**
	 * Other page listeners belong here, because setViewPager replaces the pager's own listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		tabsLL.removeAllViews();
		// 12 dp in pixels; at density 2.0 this is 24.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// When expanded, each tab gets width 0 and weight 1, so all tabs take equal shares.
			tabsLL.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (delegate != null)
					delegate.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (delegate != null)
					delegate.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null)
					delegate.onPageScrollStateChanged(state);
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabsLL.getChildCount(); i++) {
			TextView tab = (TextView) tabsLL.getChildAt(i);
			tab.setTextColor(i == position ? SELECTED : NORMAL);
			tab.setBackgroundColor(i == position ? 0x203f9fe0 : Color.TRANSPARENT);
		}
		View tab = tabsLL.getChildAt(position);
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}
}
