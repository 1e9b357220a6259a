/*
 * Update details record; toString serializes the whole object to JSON with Gson.
 */
package com.mivezo.lib.base_bean;

import com.google.gson.Gson;

public class UpdateInfo {
	public String title;
	public int version;
	public String updateInfo;
	public int size;
	public int currentSize;
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson( this );
	}
}
