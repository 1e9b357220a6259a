/*
 * Shows messages as UserMessageView rows, creating a view only when none is recycled and always
 * refreshing it with the row's message.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.view.UserMessageView;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class UserMessageAdapter extends LibBaseAdapter<UserMessage> {

	public UserMessageAdapter(Context context, List<UserMessage> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserMessage item = getItem(position);
		if (convertView == null) {
			convertView = new UserMessageView(context);
		}

		((UserMessageView) convertView).refreshData(item);

		return convertView;
	}

}
