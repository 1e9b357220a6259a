/*
 * Fixed strings for two apps: each one's package name, the class name of its launch activity, and
 * its download address, all read through str.
 */
package com.mivezo.lib.baseenum;

/**
 * 包名和Main类的路径
 * 
 *
 */
public enum AppEnum {
	
	/**英雄联盟包名*/
	XS_LOL_NAME("com.renlerio.lol" ),
	/**英雄联盟Main*/
	XS_LOL_MAIN("com.renlerio.lol.project.ui.SplashActivity"),
	/**LOL下载地址*/
	XS_LOL_APK_URL("http://downloads.example/client/lol.apk"),
	/**住宿舍包名*/
	SZS_PACKAGE_NAME("com.renlerio.szsapk"),
	/**住宿舍Main*/
	SZS_MAIN("com.renlerio.szsapk.ui.main.SplashActivity"),
	/**住宿舍下载地址*/
	SZS_APK_URL("http://downloads.example/client/app/lol_shuang.apk");
	
	public String str;
	
	private AppEnum( String str ) {
		this.str = str;
	}

	/** The address, with the app's szsapk.server setting (e.g. http://127.0.0.1:8080) in place of its scheme and host when that is set. */
	public String url() {
		String server = System.getProperty("szsapk.server");
		return server == null || server.isEmpty() ? str : server + str.substring(str.indexOf('/', str.indexOf("://") + 3));
	}

}
