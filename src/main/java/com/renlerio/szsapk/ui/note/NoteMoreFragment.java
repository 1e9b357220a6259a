/*
 * Shows a search box and a set of hot keywords on the notes screen. The keyword list is first read
 * from SharedDataUtils at creation. Once the activity exists, the JSON stored under
 * UtilEnum.HotKey, if present, is parsed into a list of strings and handed to the HotKeyView.
 * Pressing the search action opens SearchActivity with the typed text, or shows a toast prompt
 * when the field is empty.
 */
package com.renlerio.szsapk.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.ui.more.SearchActivity;
import com.renlerio.szsapk.view.HotKeyView;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.utils.SharedDataUtils;

import java.util.ArrayList;

public class NoteMoreFragment extends BaseFragment implements View.OnClickListener {
	private ArrayList<String> hotKeyList;
	// views
	private EditText searchWorET;
	private HotKeyView hotKeyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; replaced in onActivityCreated whenever stored keyword JSON
		// exists.
		hotKeyList = SharedDataUtils.getInstance().getHotKeyList();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_note_main_more, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		searchWorET = (EditText) view
				.findViewById(R.id.note_main_search_inputkey_et);
		hotKeyView = (HotKeyView) view.findViewById(R.id.note_main_hotekey_view);
		view.findViewById(R.id.frag_search_action_tv).setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onViewCreated, so hotKeyView is already bound. A stored value such as
		// ["a","b"] yields two keywords; an empty or missing value leaves the view without data.
		String str = SharedDataUtils.getInstance().sharesPre.getString(
				UtilEnum.HotKey.getStr(), null);
		if (!TextUtils.isEmpty(str)) {
			hotKeyList = new Gson().fromJson(str,
					new TypeToken<ArrayList<String>>() {
					}.getType());
			hotKeyView.initData(hotKeyList);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_search_action_tv:
			if (TextUtils.isEmpty(searchWorET.getText())) {
				showToast("请输入搜索关键词");
			} else {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// SearchActivity receives the query under the "key" extra as a plain String.
				intent.putExtra("key", String.valueOf(searchWorET.getText()));
				getActivity().startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
