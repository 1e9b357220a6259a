/*
 * Pauses the image loader while the list is dragged or flung, and resumes it once scrolling goes
 * idle.
 */
package com.mivezo.lib.utils;

import com.mivezo.lib.view.staggeredgridview.xlist.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 瀑布流滑动时暂停加载图片，停下后继续
 */
public class PauseOnScrollListener implements XListView.OnScrollListener {
	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll, pauseOnFling;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(XListView view, int scrollState) {
		// && binds before ||, so each state is checked against its own flag; a state whose flag is
		// off leaves the loader as it is.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll
				|| scrollState == SCROLL_STATE_FLING && pauseOnFling)
			imageLoader.pause();
		else if (scrollState == SCROLL_STATE_IDLE)
			imageLoader.resume();
	}
}
