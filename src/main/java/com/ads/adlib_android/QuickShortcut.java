/*
 * Builds a button image that changes with the view state, from three bitmaps: enabled, disabled
 * and pressed.
 */
package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 浏览器工具栏按钮的状态图
 */
final class QuickShortcut {

	/** 可用、不可用、按下三种状态的图片 */
	static Drawable createStateDrawable(Bitmap enabled, Bitmap disabled, Bitmap pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// States are matched in the order added, so pressed wins over disabled, and the empty
		// state set added last catches every other case with the enabled image.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(pressed));
		drawable.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(disabled));
		drawable.addState(new int[0], new BitmapDrawable(enabled));
		return drawable;
	}
}
