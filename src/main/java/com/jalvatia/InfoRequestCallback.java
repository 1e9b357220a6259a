/*
 * Handles the app info reply. When the JSON has an info object it becomes the outer JalvaTia's
 * appInfo. The switch listener, if any, is then told even when info was missing. The raw-text and
 * error callbacks do nothing.
 */
package com.jalvatia;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.listener.SwitchListener;
import com.jalvatia.model.ResponseParser;

import org.json.JSONObject;

/**
 * /mrg/info/ 应答：填入JalvaTia.appInfo，然后通知监听器
 */
class InfoRequestCallback implements RequestListener {
	private final JalvaTia outer;
	private final SwitchListener listener;

	InfoRequestCallback(JalvaTia outer, SwitchListener listener) {
		this.outer = outer;
		this.listener = listener;
	}

	@Override
	public void onReturn(ResponseParser parser) {
		JSONObject info = parser.getJson().optJSONObject("info");
		if (info != null) {
			AdSizeConfig config = new AdSizeConfig();
			config.fill(info);
			outer.appInfo = config;
		}
		if (listener != null) {
			listener.onSwitched();
		}
	}

	@Override
	public void onRequestFinish(String response) {
	}

	@Override
	public void onRequestError(PBException error) {
	}
}
