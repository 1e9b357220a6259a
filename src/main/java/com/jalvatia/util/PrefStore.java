/*
 * Wraps the private SharedPreferences file named jalvatia with typed getters and setters. Each
 * setter commits synchronously, so the value is stored when it returns, and each getter returns
 * the given default when the key is absent.
 */
package com.jalvatia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences "jalvatia"
 */
public class PrefStore {
	private final SharedPreferences prefs;

	public PrefStore(Context context) {
		prefs = context.getSharedPreferences("jalvatia", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
