/*
 * Measures the list with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a measure
 * spec can hold, so the list takes the full height of every row.
 */
package com.mivezo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在ScrollView里显示全部条目的ListView
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
