/*
 * Supplies a ViewPager with one full-size image page per JSON item in a list. Each page's picture
 * comes from the item's "ico" URL or, failing that, its "PicUrl". The item is stored on the view
 * under banner_tag, and one shared click listener is set on every page. reset swaps the contents
 * and tells the pager to rebuild.
 */
package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;

import java.util.ArrayList;

public class BannerHeadAdapter extends PagerAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<JsonObject> adapterData;
	private Context context;
	private OnOpenBannerListener openBannerListener;

	public BannerHeadAdapter(Context context, ArrayList<JsonObject> adapterData) {
		this.adapterData = adapterData;
		this.context = context;
		openBannerListener = new OnOpenBannerListener();
	}

	@Override
	public int getCount() {
		return adapterData == null ? 0 : adapterData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		JsonObject itemObj = getItem(position);
		// With no item, the page is still added, but it has no image, tag or click handler.
		if (itemObj != null) {
			if (itemObj.has("ico")) {
				imageLoader.displayImage(itemObj.get("ico").getAsString(), imageView);
			} else if (itemObj.has("PicUrl")) {
				imageLoader.displayImage(itemObj.get("PicUrl").getAsString(), imageView);
			}
			imageView.setTag(R.id.banner_tag, itemObj);
			imageView.setOnClickListener(openBannerListener);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	private JsonObject getItem(int position) {
		return adapterData != null && adapterData.size() >= position ? adapterData.get(position) : null;
	}

	/**
	 * Creates an empty list on first call when none was given, so callers never get null.
	 */
	public ArrayList<JsonObject> getAdapterData() {
		if (adapterData == null) {
			adapterData = new ArrayList<JsonObject>(10);
		}
		return adapterData;
	}

	public void reset(ArrayList<JsonObject> array) {
		if (adapterData == null) {
			adapterData = new ArrayList<JsonObject>(array);
		} else {
			// Refilling the existing list keeps it the same object that getAdapterData already
			// handed out.
			adapterData.clear();
			adapterData.addAll(array);
		}
		adapterData.trimToSize();
		// Without this the pager keeps its old count and pages.
		notifyDataSetChanged();
	}

}
