package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;

import java.util.ArrayList;

/**
 * 空间里最近发布的照片
 */
public class UserPhotosAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ArrayMap<String, String>> album = new ArrayList<ArrayMap<String, String>>();

	public UserPhotosAdapter(ArrayList<ArrayMap<String, String>> album, Context context) {
		this.context = context;
		this.album.addAll(album);
	}

	public void resetData(ArrayList<ArrayMap<String, String>> album) {
		this.album.clear();
		this.album.addAll(album);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return album.size();
	}

	@Override
	public ArrayMap<String, String> getItem(int position) {
		return album.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.base_user_icon);
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ArrayMap<String, String> photo = getItem(position);
		ImageLoader.getInstance().displayImage(photo.get("pic") != null ? photo.get("pic") : photo.get("ico"), iv);
		return iv;
	}
}
