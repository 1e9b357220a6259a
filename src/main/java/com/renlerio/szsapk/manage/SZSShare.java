/*
 * Sets up the inherited share helper for the WEIXIN and QQFRIEND media types, giving each a client
 * id and WEIXIN a display name, once the base constructor has prepared socialShare.
 */
package com.renlerio.szsapk.manage;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.mivezo.lib.social.SocialShare;

public class SZSShare extends SocialShare {

	public SZSShare(Context mActivity) {
		super(mActivity);
		socialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(),
				"WEIXIN_APP_ID");
		socialShare.setClientName(FrontiaAuthorization.MediaType.WEIXIN.toString(),
				"LOL英雄联盟视频-示例");
		socialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "QQ_APP_ID");
	}
}
