/*
 * Application-wide singleton that writes boolean switches into the jalvatia_switch preferences.
 */
package com.jalvatia.monitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器下发的开关，保存在SharedPreferences "jalvatia_switch"
 */
public class SwitchStore {
	private static SwitchStore instance;
	private final SharedPreferences prefs;

	private SwitchStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("jalvatia_switch", Context.MODE_PRIVATE);
	}

	public static synchronized SwitchStore getInstance(Context context) {
		if (instance == null) {
			instance = new SwitchStore(context);
		}
		return instance;
	}

	public void put(String key, boolean value) {
		// commit writes synchronously, so put blocks the calling thread until the value is stored.
		prefs.edit().putBoolean(key, value).commit();
	}
}
