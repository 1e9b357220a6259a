package com.mivezo.lib.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text, font and image setters for the pull-to-refresh header and footer.
 */
public interface ILoadingLayout {

	/**
	 * Shown while the user pulls but has not yet passed the release point.
	 */
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);

	/**
	 * Set the text shown as the last updated label.
	 * 
	 * @param label
	 *            - Label to set
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the Drawable to be used on the Loading Image.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	void setLoadingDrawable(Drawable imageDrawable);

}
