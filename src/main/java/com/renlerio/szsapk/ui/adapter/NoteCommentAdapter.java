/*
 * Shows comments as CommentView rows, passing each one the comment, its position and the note
 * owner's uid. noteUid stays 0 until setNoteUid is called. Views already bound keep the old value
 * until the list refreshes.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.bean.Comment;
import com.renlerio.szsapk.view.CommentView;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class NoteCommentAdapter extends LibBaseAdapter<Comment> {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private int noteUid;

	public NoteCommentAdapter(Context context, List<Comment> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);

		if (convertView == null) {
			convertView = new CommentView(context, comment, imageLoader,
					position, false, noteUid);
		}
		// setData runs for new views too, so a freshly built row and a recycled one end in the
		// same state.
		if (convertView instanceof CommentView)
			((CommentView) convertView).setData(comment, position, noteUid);

		return convertView;
	}

	public void setNoteUid(int noteUid) {
		this.noteUid = noteUid;
	}

}
