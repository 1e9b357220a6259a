/*
 * A ViewPager that treats an IllegalArgumentException from its touch interception during
 * multi-touch as "not intercepted", so the event goes on to the child.
 */
package com.mivezo.lib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的ViewPager：子View缩放时的多点手势不会让它出错
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
