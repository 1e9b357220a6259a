/*
 * An ImageView whose measured height follows the drawable's aspect ratio at the given width. It
 * reports drawable changes and each measured size to an optional listener.
 */
package com.mivezo.lib.view.staggeredgridview.xlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比决定高度的ImageView；量出大小后告诉监听者
 */
public class ScaleImageView extends ImageView {

	public interface ImageChangeListener {
		void changed(boolean change);

		/** 量出的宽高，tag为这个View的tag */
		void size(int w, int h, Object tag);
	}

	private ImageChangeListener imageChangeListener;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageChangeListener(ImageChangeListener listener) {
		imageChangeListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// changed(false) is reported when the drawable is cleared.
		if (imageChangeListener != null)
			imageChangeListener.changed(drawable != null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no drawable, no intrinsic width or a zero width, normal ImageView measuring is used
		// and no size is reported.
		if (d == null || d.getIntrinsicWidth() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Width 300 with a 600 x 400 image gives 300 * 400 / 600 = 200. Integer division rounds
		// down, and the height spec is ignored.
		int height = Math.max(width * d.getIntrinsicHeight() / d.getIntrinsicWidth(), getSuggestedMinimumHeight());
		setMeasuredDimension(width, height);
		// This runs on every measure pass, so size() can be called several times for one image.
		if (imageChangeListener != null)
			imageChangeListener.size(width, height, getTag());
	}
}
