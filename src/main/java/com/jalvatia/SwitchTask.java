/*
 * Fetches the remote switch settings and copies them into the shared JalvaTia instance and into
 * SwitchStore. The JSON has three sections, each read in its own try block, so a missing or
 * malformed section skips only its own values. The HTTP client is built from the instance's
 * context, while the context passed in is used only for SwitchStore.
 */
package com.jalvatia;

import android.content.Context;
import android.text.TextUtils;

import com.jalvatia.http.HttpClient;
import com.jalvatia.util.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.SwitchListener;
import com.jalvatia.monitor.SwitchStore;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchTask implements Runnable {

	private final JalvaTia box;
	private final String url;
	private final Context context;
	private final SwitchListener listener;

	SwitchTask(JalvaTia box, String url, Context context, SwitchListener listener) {
		this.box = box;
		this.url = url;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		String info = null;
		try {
			info = HttpClient.getInstance(box.context).request(String.class, url, "GET", null);
		} catch (PBException e) {
			e.printStackTrace();
		}

		// A failed or empty fetch leaves every value as it was and does not call the listener.
		if (!TextUtils.isEmpty(info)) {
			Logger.debug("Jalvatia", info);
			// Set only after a non-empty reply, so getInstance keeps queueing fetches until one
			// returns text.
			JalvaTia.switchRequested = true;
			JSONObject switches = null;
			// jalvatia
			try {
				switches = new JSONObject(info);
				JSONObject pb = switches.getJSONObject("JalvaTia");
				box.impressInterval = pb.optInt("Impress-Interval", JalvaTia.DEFAULT_REQUEST_INTERVAL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// other sdk
			try {
				if (switches != null) {
					JSONObject other = switches.getJSONObject("other-sdks");
					// The "scan" section below runs later, so when both sections exist its value
					// overwrites this one.
					box.scan = other.optInt("scan", 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// scan
			try {
				if (switches != null) {
					JSONObject scans = switches.getJSONObject("scan");
					// optInt without a default gives 0 when the key is missing; "up" equal to 1 is
					// stored as true.
					box.scan = scans.optInt("scan");
					SwitchStore.getInstance(context).put("switch", scans.optInt("up") == 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called for any non-empty reply, even when none of the sections could be parsed.
			if (listener != null) {
				listener.onSwitched();
			}
		}
	}

}
