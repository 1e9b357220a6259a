/*
 * Hooks the WeChat share callback into the Baidu Frontia share activity, keeping its default
 * intent handling.
 */
package com.renlerio.szsapk.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
	
	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}
}
