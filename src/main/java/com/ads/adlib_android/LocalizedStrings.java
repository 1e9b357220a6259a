/*
 * Looks up UI strings in a resource bundle for the default locale. The bundle is loaded on first
 * use and reloaded whenever the default country changes. A missing key makes
 * ResourceBundle.getString throw.
 */
package com.ads.adlib_android;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * 根据当前地区加载本地化字符串
 */
public final class LocalizedStrings {
	private static String currentCountry = Locale.getDefault().getCountry();
	private static ResourceBundle bundle;

	protected static String getLocalizedString(String string) {
		if (bundle != null) {
			String country = Locale.getDefault().getCountry();
			boolean refresh = false;
			if (!currentCountry.equals(country)) {
				refresh = true;
				currentCountry = country;
			}
			if (refresh) {
				bundle = ResourceBundle.getBundle("com.l.adlib_android.sdk");
			}
		} else {
			bundle = ResourceBundle.getBundle("com.l.adlib_android.sdk");
		}
		return bundle.getString(string);
	}
}
