/*
 * RelativeLayout that inflates a fixed frame with a centre content area and a bottom ad area, then
 * fills them. The ad decision is made once, in initRootView: nothing is shown when showAD is false
 * or AppConfig marks the user as VIP, otherwise an AdViewLayout built from the configured key
 * fills the bottom area. The content area is filled later through setContentView, and both areas
 * are cleared before anything new is added.
 */
package com.mivezo.lib.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kyview.AdViewLayout;
import com.mivezo.lib.R;
import com.mivezo.lib.manager.AppConfig;

public class BaseLayout extends RelativeLayout {

	private LayoutInflater inflater;
	/** 中间内容布局 */
	private RelativeLayout contentRL;
	/** ad广告容器布局 */
	private RelativeLayout adRL;
	/** ad广告 */
	private AdViewLayout adView;
	/**是否显示广告*/
	private boolean showAD = true;

	public BaseLayout(Context context) {
		super(context);
		initRootView(context);
	}

	/**
	 * BaseLayout构造函数
	 * 
	 * @param context
	 * @param layoutResID
	 *            ：传入内容布局的资源ID
	 * @param showAD
	 *            是否显示广告
	 */
	public BaseLayout(Context context, int layoutResID, boolean showAD) {
		super(context);
		// Must be set before initRootView, which reads it to decide whether to show the ad.
		this.showAD = showAD;
		initRootView(context);
		setContentView(layoutResID);
	}

	public BaseLayout(Context context, AttributeSet attr) {
		super(context, attr);
		initRootView(context);
	}

	private void initRootView(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.base_layout, this, true);
		contentRL = (RelativeLayout) findViewById(R.id.base_layout_center_content_rl);
		adRL = (RelativeLayout) findViewById(R.id.base_layout_bottom_ad_rl);
		if (showAD) { // 需要显示广告
			AppConfig config = AppConfig.getInstance();
			if (config.isVip) { // 是高级版，不显示广告
				adRL.removeAllViews();
			} else { // 不是高级版，显示广告
				if (adView == null) {
					// The context is cast to Activity, so creating a BaseLayout with ads enabled
					// needs an Activity context.
					adView = new AdViewLayout((Activity) this.getContext(),
							config.adViewKey);
				}
				setBottomView(adView, new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		} else { // 不需要显示ad
			adRL.removeAllViews();
		}
	}

	/** 设置中间内容的布局 */
	public void setContentView(int layoutResID) {
		// 在第一次addView前，清空contentRL
		contentRL.removeAllViews();
		// Passing -1 leaves the content area empty.
		if (layoutResID != -1) {
			// 通过BaseLayout的inflater，将布局设置给contentRL

			inflater.inflate(layoutResID, contentRL);

		}
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentRL.removeAllViews();
		contentRL.addView(view, params);
	}

	public void setBottomView(int layoutResID) {
		// 在第一次addView前，清空adRL
		adRL.removeAllViews();
		// Inflated with no parent, so the layout's root layout parameters are not applied.
		adRL.addView(inflater.inflate(layoutResID, null));
	}

	public void setBottomView(View view, ViewGroup.LayoutParams params) {
		adRL.removeAllViews();
		adRL.addView(view, params);
	}

	/** 移除广告 */
	public void removeAD() {
		adRL.removeAllViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}
}
