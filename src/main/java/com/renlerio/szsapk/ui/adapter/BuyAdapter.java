/*
 * Lists purchase options held as JSON objects, one TextView per row. The TextView is cached as the
 * row's tag so recycled rows skip findViewById.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class BuyAdapter extends LibBaseAdapter<JsonObject> {

	public BuyAdapter(Context context, List<JsonObject> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView buyItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_buy_layout, null);
			buyItem = (TextView) convertView.findViewById(R.id.item_buy_tv);
			convertView.setTag(buyItem);
		} else {
			buyItem = (TextView) convertView.getTag();
		}

		JsonObject buyJson = getItem(position);
		StringBuilder buffer = new StringBuilder();
		// Both keys must exist, since JsonObject.get returns null for a missing one. Example:
		// subject "Month" and price 30 give "Month\t￥30元".
		buffer.append(buyJson.get("subject").getAsString()).append("\t");
		buffer.append("￥").append(buyJson.get("price").getAsInt()).append("元");
		buyItem.setText(buffer.toString());
		return convertView;
	}

}
