/*
 * Shows adapter items in two columns inside a ScrollView, between a header label for
 * pull-to-refresh and a footer label for load-more. Every adapter change rebuilds all item views
 * through fillColumns, which puts each item in the shorter column. A release after pulling down at
 * the top starts a refresh. Scrolling near the end, or tapping the footer, starts a load. Each
 * sets a busy flag that blocks repeats until the caller calls stopRefresh or stopLoadMore.
 */
package com.mivezo.lib.view.staggeredgridview.xlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivezo.lib.R;

/**
 * 两列瀑布流：每个条目放进较短的一列；在顶部下拉刷新，滑到底部或点击底部加载更多
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 滑动状态监听 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(XListView view, int scrollState);
	}

	private final TextView headerTV, footerTV;
	/**
	 * Fixed at two, because fillColumns picks the shorter column by comparing only indexes 0 and
	 * 1.
	 */
	private final LinearLayout[] columns = new LinearLayout[2];
	/**
	 * How far the finger must travel down to start a refresh; at density 2.0 it is 120 px.
	 */
	private final int pullDistance;
	private ListAdapter adapter;
	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	/**
	 * refreshing and loading stay true from the trigger until stopRefresh or stopLoadMore.
	 */
	private boolean pullRefresh, pullLoad, refreshing, loading;
	private float downY;
	/**
	 * Both a change and an invalidation rebuild the columns from scratch.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// pullDistance is assigned first because label() derives its padding from it.
		headerTV = label(R.string.xlistview_header_hint_normal);
		footerTV = label(R.string.xlistview_footer_hint_normal);
		footerTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout columnsLL = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			columnsLL.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(headerTV);
		content.addView(columnsLL);
		content.addView(footerTV);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	private TextView label(int textRes) {
		TextView tv = new TextView(getContext());
		tv.setText(textRes);
		tv.setGravity(Gravity.CENTER);
		// A quarter of the pull distance above and below the text; 30 px at density 2.0.
		int padding = pullDistance / 4;
		tv.setPadding(0, padding, 0, padding);
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// The header is shown only while a refresh runs; the flag only lets a pull start one.
		headerTV.setVisibility(refreshing ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// The footer is both the tap target for loading more and the label that shows its
		// progress.
		footerTV.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so its changes no longer rebuild this view; a null
		// adapter leaves both columns empty.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fillColumns();
	}

	/** 滚到第position个条目，小于等于0时回到顶部 */
	public void setSelection(int position) {
		View item = position <= 0 ? null : findItem(position);
		// The scroll target is the column's top plus the item's top within it; an unknown position
		// scrolls to the top.
		scrollTo(0, item == null ? 0 : ((View) item.getParent()).getTop() + item.getTop());
	}

	private View findItem(int position) {
		// Matches the position tag set in fillColumns, scanning every child of both columns.
		for (LinearLayout column : columns)
			for (int i = 0; i < column.getChildCount(); i++)
				if (Integer.valueOf(position).equals(column.getChildAt(i).getTag(R.id.xlistview_position)))
					return column.getChildAt(i);
		return null;
	}

	public void stopRefresh() {
		refreshing = false;
		headerTV.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		// The footer stays visible; only its text goes back to the normal hint.
		footerTV.setText(R.string.xlistview_footer_hint_normal);
	}

	private void fillColumns() {
		int[] heights = new int[columns.length];
		int columnWidth = getWidth() / columns.length;
		for (LinearLayout column : columns)
			column.removeAllViews();
		for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
			// Ties go to column 0. With heights 300 and 200, the item goes to column 1.
			int shortest = heights[1] < heights[0] ? 1 : 0;
			final int itemPosition = position;
			// No view is reused: each rebuild asks the adapter for a new view of every item.
			final View item = adapter.getView(position, null, columns[shortest]);
			item.setTag(R.id.xlistview_position, position);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, itemPosition, adapter.getItemId(itemPosition));
				}
			});
			columns[shortest].addView(item);
			// Before the first layout the width is 0, so each item counts as height 1 and items
			// alternate between the columns.
			if (columnWidth > 0) {
				// Measured at the exact column width with free height, because the item is not
				// laid out yet.
				item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heights[shortest] += item.getMeasuredHeight();
			} else {
				heights[shortest] += 1;
			}
		}
	}

	private void startLoadMore() {
		// Footer taps and scrolling both come here, so these guards stop a second request while
		// one is running.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerTV.setText(R.string.xlistview_footer_hint_loading);
			listener.onLoadMore();
		}
	}

	/** Every gesture passes here, also one that lands on a clickable cell and so never reaches onTouchEvent going down. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Fires only at scroll position 0 after a downward pull longer than pullDistance. With
			// 120 px, a touch down at 100 and up at 250 travels 150 and starts a refresh.
			if (getScrollY() == 0 && ev.getY() - downY > pullDistance && pullRefresh && !refreshing
					&& listener != null) {
				refreshing = true;
				headerTV.setText(R.string.xlistview_header_hint_loading);
				headerTV.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
			break;
		default:
			break;
		}
		// Passing the event on keeps the ScrollView's own scrolling and flinging.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only downward scrolls count. The condition holds once the visible bottom reaches the
		// footer's top: with content 2000 px, a 60 px footer and a view 800 px tall, it holds from
		// scroll 1140.
		if (t > oldt && t + getHeight() >= getChildAt(0).getHeight() - footerTV.getHeight())
			startLoadMore();
	}
}
