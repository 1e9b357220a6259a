/*
 * Parses one reply and answers typed lookups with defaults. parse keeps the raw text, builds the
 * JSON object, and turns each contents entry's html into an AdContent. If the text is not valid
 * JSON the object is reset to empty, so the getters return their defaults.
 */
package com.jalvatia.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器JSON应答：success、code、count，广告的status、adSize、adSource、baseUrl、displayInfo、contents
 */
public class ResponseParser {
	private String text;
	private JSONObject json = new JSONObject();
	private AdContent[] contents = new AdContent[0];

	/**
	 * Call before the getters: until then text is null, json is empty and contents has no entries.
	 */
	public void parse(String text) {
		this.text = text;
		try {
			json = new JSONObject(text);
			JSONArray array = json.optJSONArray("contents");
			if (array != null) {
				contents = new AdContent[array.length()];
				for (int i = 0; i < array.length(); i++) {
					// An entry with no html key gives an empty string.
					contents[i] = new AdContent(array.getJSONObject(i).optString("html"));
				}
			}
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}

	/** 应答原文 */
	public String getText() {
		return text;
	}

	public JSONObject getJson() {
		return json;
	}

	public boolean isSuccess() {
		return json.optBoolean("success");
	}

	public int getCode() {
		// Defaults to -1 so a missing code can be told apart from 0.
		return json.optInt("code", -1);
	}

	public int getCount() {
		return json.optInt("count");
	}

	public int getStatus() {
		return json.optInt("status", -1);
	}

	public String getAdSize() {
		return json.optString("adSize", "320x50");
	}

	public int getAdSource() {
		return json.optInt("adSource");
	}

	public String getBaseUrl() {
		return json.optString("baseUrl");
	}

	public DisplayInfo getDisplayInfo() {
		JSONObject info = json.optJSONObject("displayInfo");
		return new DisplayInfo(info == null ? 0 : info.optInt("displayInterval"));
	}

	public AdContent[] getContents() {
		return contents;
	}
}
