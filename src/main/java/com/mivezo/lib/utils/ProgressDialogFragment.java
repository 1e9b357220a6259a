/*
 * Shows a dialog with no title, using the progress layout and an optional message from the "msg"
 * argument.
 */
package com.mivezo.lib.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivezo.lib.R;

/**
 * 进度框，参数"msg"为显示的文字
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app's dialogs have a title area; a progress box has no title.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the dialog adds the returned view itself.
		View view = inflater.inflate(R.layout.base_progress_dialog_fragment, container, false);
		Bundle bd = getArguments();
		// With no arguments, or no "msg" entry, the text from the layout stays.
		if (bd != null && bd.getString("msg") != null) {
			((TextView) view.findViewById(R.id.base_progress_text_tv)).setText(bd.getString("msg"));
		}
		return view;
	}
}
