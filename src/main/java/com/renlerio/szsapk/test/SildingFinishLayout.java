package com.renlerio.szsapk.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 滑动关闭Activity的布局
 */
public class SildingFinishLayout extends RelativeLayout {

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
