/*
 * Base for adapter-backed scroll views: subclasses supply the adapter, and item taps go through
 * performItemClick to the listener set here.
 */
package com.mivezo.lib.view.staggeredgridview.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * 瀑布流列表的基类：条目由Adapter提供，点击交给OnItemClickListener
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		// No adapter, or a position outside 0..count-1, gives null without calling getItem.
		return adapter == null || position < 0 || position >= adapter.getCount() ? null : adapter.getItem(position);
	}

	/**
	 * Returns true only when a listener was set and called; the listener gets this view as its
	 * parent.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null)
			return false;
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
