/*
 * Draws notes as ScaleImageView tiles for a staggered grid and remembers each image's loaded
 * height. A recycled tile can then reserve that height before its picture arrives. getView tags
 * the image view with the photo URL; when the view reports its size, size stores the height under
 * that tag's hash, and the next bind of the same URL reads it back. clear empties the remembered
 * heights.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.Note;
import com.mivezo.lib.view.staggeredgridview.xlist.ScaleImageView;

import java.util.ArrayList;

public class WaterFallAdapter extends NoteAdapter implements ScaleImageView.ImageChangeListener {

	/**
	 * Scratch holder for the height looked up in getView.
	 */
	private Integer photoH;
	// 动态加载图片高度
	private ArrayMap<Integer, Integer> ivMap = new ArrayMap<Integer, Integer>(
			30);
	// 图片显示配置类
	private DisplayImageOptions imageOption;

	private int photoW;

	public WaterFallAdapter(Context context, ArrayList<Note> array) {
		super(context, array);
		initImageOption();
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		Note item = getItem(position);
		if (item != null) {
			ScaleImageView imageView;
			if (v == null) {
				v = inflater.inflate(R.layout.item_scale_imageview, null);
				imageView = (ScaleImageView) v
						.findViewById(R.id.base_scale_imageview);
				v.setTag(imageView);
				imageView.setImageChangeListener(this);
			} else {
				imageView = (ScaleImageView) v.getTag();
			}
			// 首先设置tag
			if (!TextUtils.isEmpty(item.photoSingleURL)) {

				// This URL tag is what size later receives, so its hashCode matches the key read
				// just below.
				imageView.setTag(item.photoSingleURL);
				if (ivMap != null) {
					photoH = ivMap.get(item.photoSingleURL.hashCode());
					// Example: a stored height of 320 sets a 320 pixel minimum. A height of 48 or
					// less, or no entry, leaves the minimum as it was.
					if (photoH != null && photoH > 48)
						imageView.setMinimumHeight(photoH);

				}
			}

			// photoSingleURL takes priority and notePhotoURL is the fallback; with neither,
			// nothing is loaded.
			if (TextUtils.isEmpty(item.photoSingleURL)) {
				if (!TextUtils.isEmpty(item.notePhotoURL)) {
					imageLoader.displayImage(item.notePhotoURL, imageView,
							imageOption);
				}
			} else {
				imageLoader.displayImage(item.photoSingleURL, imageView,
						imageOption);
			}
		}
		return v;
	}

	@Override
	public void changed(boolean change) {
		// 该方法暂不用

	}

	@Override
	public void size(int w, int h, Object tag) {
		// Example: a tile tagged "a.jpg" that reports 200 by 320 stores 320 under
		// "a.jpg".hashCode(). The width is not kept.
		if (tag != null && ivMap != null) {
			// 存的key是string的hashcode hashcode是根据实际内容计算出的一个整数
			ivMap.put(tag.hashCode(), h);
		}
	}

	public void clear() {
		if (ivMap != null && !ivMap.isEmpty())
			ivMap.clear();
	}

	private void initImageOption() {
		// Images are cached on disk only and downsampled by powers of two. The view is cleared
		// before loading so a recycled tile does not show the previous picture.
		imageOption = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).build();
	}
}
