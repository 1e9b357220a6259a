/*
 * Measures the grid with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a measure
 * spec can hold, so the grid takes the full height of all its rows.
 */
package com.mivezo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在ScrollView里显示全部条目的GridView
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
