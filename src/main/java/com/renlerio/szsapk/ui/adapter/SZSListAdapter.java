/*
 * Shows SZSInfo entries as SZSView rows. The five colors are resolved once in the constructor and
 * handed to a view only when it is created, while refreshData fills every row, new or recycled.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.SZSInfo;
import com.renlerio.szsapk.view.SZSView;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class SZSListAdapter extends LibBaseAdapter<SZSInfo> {

	Resources r;
	int[] color = new int[5];

	public SZSListAdapter(Context context, List<SZSInfo> dataList) {
		super(context, dataList);
		r = context.getResources();
		color[0] = r.getColor(R.color.xiu_blue_item_color);// 发布时间
		color[1] = r.getColor(R.color.user_name_normal_color);// 战绩
		color[2] = r.getColor(R.color.szs_light_green);// 点击来源
		color[3] = Color.WHITE; // 内容
		color[4] = Color.YELLOW; // 点赞
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SZSInfo info = getItem(position);
		if (convertView == null) {
			convertView = new SZSView(context);
			((SZSView) convertView).init(color);
		}
		((SZSView) convertView).refreshData(info);

		return convertView;
	}
}
