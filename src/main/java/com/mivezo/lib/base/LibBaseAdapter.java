/*
 * Generic list adapter that keeps its own copy of the items and offers list-style edits guarded
 * against null and bad indices. Only addAll and reset call notifyDataSetChanged; the other edit
 * methods change the data without notifying the view.
 */
package com.mivezo.lib.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用列表adapter基类
 * 
 * 
 */
public class LibBaseAdapter<T> extends BaseAdapter {

	public Context context;
	private List<T> dataList;

	public LibBaseAdapter(Context context, List<T> leagueList) {
		super();
		this.context = context;
		initList(leagueList);
	}

	private void initList(List<T> leagueList) {
		if (leagueList != null) {
			// Copies the given list, so later changes to the caller's list do not reach the
			// adapter.
			dataList = new ArrayList<T>(leagueList);
		} else {
			dataList = new ArrayList<T>();
		}
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		// A position past the end gives null instead of throwing; a negative position still
		// reaches get.
		return dataList != null && position < dataList.size() ? dataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public int getPosition(T item) {
		return dataList != null && !dataList.isEmpty() ? dataList
				.indexOf(item) : -1;
	}

	public void insert(T object, int index) {
		if (dataList != null && object != null) {
			// Any of these exceptions, such as an index outside 0 to size, leaves the list
			// unchanged without any report to the caller.
			try {// 有一些不常见的异常要catch
				dataList.add(index, object);
			} catch (UnsupportedOperationException e) {
			} catch (ClassCastException e) {
			} catch (IllegalArgumentException e) {
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	public void remove(T object) {
		if (dataList != null && !dataList.isEmpty()) {
			dataList.remove(object);
		}
	}

	public void add(T object) {
		if (object != null && dataList != null) {
			dataList.add(object);
		}
	}

	public void addAll(Collection<? extends T> collection) {
		// An empty or null collection returns early, with no notification.
		if (collection != null && !collection.isEmpty()) {
			if (dataList == null) {
				dataList = new ArrayList<T>(collection);
			} else {
				dataList.addAll(collection);
			}

			if (dataList instanceof ArrayList<?>) {
				((ArrayList<?>) dataList).trimToSize();
			}

			notifyDataSetChanged();
		}
	}

	public void reset(Collection<? extends T> collection) {
		// addAll returns early for an empty collection, so the cleared list is notified here too.
		clear();
		addAll(collection);
		notifyDataSetChanged();
	}

	public void clear() {
		if (dataList != null) {
			dataList.clear();
		}
	}

	public void remove(int location) {
		if (dataList != null && location >= 0 && location < dataList.size()) {
			dataList.remove(location);
		}
	}

}
