/*
 * Runs once when the app process starts. It sets up the shared helper singletons with the
 * application context, gives the global image loader a default of memory and disk caching, and
 * then loads the saved user info.
 */
package com.renlerio.szsapk;

import android.app.Application;

import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.utils.AnimateUtils;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.SharedDataUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlerio.szsapk.manage.UserManager;

public class AppApplication extends Application {

	/** 广告开关 */
	public enum ADEnum {
		/** 启动页广告 */
		START_AD(true);

		/**
		 * Not final, so a switch can be changed at run time; each constant is a single instance,
		 * so every reader sees the change.
		 */
		public boolean show;

		ADEnum(boolean show) {
			this.show = show;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DeviceInfo.getInstance().init(this);
		SharedDataUtils.getInstance().init(this);
		BaseUIManager.getInstance().init(this);
		AnimateUtils.getInstance().init(this);
		BaseAppManager.getInstance().init(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// ImageLoader must be initialized here before any image is displayed through it.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		UserManager.getInstance().getUserInfo();
	}
}
