/*
 * Backs a list of notes with its own ArrayList, drawing each note as a NoteView and reusing
 * recycled NoteViews through setNote. The list may be null until data arrives; the count is then
 * 0, and getAdapterData, reSetData and addData create the list on demand. The inflater and
 * ImageLoader are public so subclasses such as WaterFallAdapter can use them.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.view.NoteView;
import com.mivezo.lib.utils.L;

import java.util.ArrayList;

public class NoteAdapter extends BaseAdapter {
	private ArrayList<Note> arrayData;

	private Context context;

	public LayoutInflater inflater;
	// 图片加载器
	public ImageLoader imageLoader;

	public NoteAdapter(Context context, ArrayList<Note> array) {
		super();
		this.arrayData = array;
		this.context = context;
		L.d("NoteAdapter", context + "");
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrayData == null ? 0 : arrayData.size();
	}

	@Override
	public Note getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return arrayData == null || position >= arrayData.size() ? null
				: arrayData.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		Note itemNote = getItem(position);
		// For a null note the passed view is returned as given.
		if (itemNote != null) {
			if (v == null) {
				v = new NoteView(context, imageLoader, itemNote);
			} else {
				if (v instanceof NoteView)
					((NoteView) v).setNote(itemNote);
			}
		}
		return v;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<Note> getAdapterData() {
		if (arrayData == null) {
			arrayData = new ArrayList<Note>();
		}
		return arrayData;
	}

	/**
	 * A null list is ignored; an empty list clears the adapter.
	 */
	public void reSetData(ArrayList<Note> array) {
		if (array != null) {
			if (arrayData == null) {
				arrayData = new ArrayList<Note>();
			} else {
				arrayData.clear();
			}
			arrayData.addAll(array);
			arrayData.trimToSize();
			notifyDataSetChanged();
		}
	}

	public void addData(ArrayList<Note> array) {
		// Null or empty input is ignored; otherwise the notes are appended after the current ones.
		if (array != null && !array.isEmpty()) {
			if (arrayData == null) {
				arrayData = new ArrayList<Note>();
			}
			arrayData.addAll(array);
			arrayData.trimToSize();
			notifyDataSetChanged();
		}
	}
}
