/*
 * Shows each friend as a FriendsView, building it from the first friend it shows and refreshing a
 * recycled one with the new friend.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renlerio.szsapk.view.FriendsView;
import com.mivezo.lib.base.LibBaseAdapter;
import com.mivezo.lib.base_bean.UserInfo;

import java.util.List;

public class FriendsAdapter extends LibBaseAdapter<UserInfo> {

	public FriendsAdapter(Context context, List<UserInfo> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserInfo friendInfo = getItem(position);
		if (convertView == null) {
			convertView = new FriendsView(context, friendInfo);
		} else {
			// A recycled view of another class is returned without new data.
			if (convertView instanceof FriendsView)
				((FriendsView) convertView).refresh(friendInfo);
		}

		return convertView;

	}

}
