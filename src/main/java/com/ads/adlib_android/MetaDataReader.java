/*
 * Reads values from the app's manifest meta-data. Strings are cut to 20 characters, and a missing
 * string becomes empty. A missing int becomes 0.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataReader {
	
	protected static String getMetaString(Context ctx, String key) {
		// A present value that is not a String throws ClassCastException to the caller.
		String value = (String) readMetaData(ctx, key);
		if (value == null || "".equals(value)) {
			value = "";
		} else {
			if (value.length() > 20) {
				value = value.substring(0, 20);
			}
		}
		return value;
	}

	protected static int getMetaInt(Context ctx, String key) {
		Object value = readMetaData(ctx, key);
		// A present value that is not an Integer throws ClassCastException to the caller.
		return value == null ? 0 : (Integer) value;
	}

	private static Object readMetaData(Context ctx, String key) {
		Object value = null;
		// An unknown package name is swallowed by the catch and treated like a missing key,
		// returning null.
		try {
			Bundle metaData = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA).metaData;
			value = metaData == null ? null : metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}
}
