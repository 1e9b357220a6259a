package com.renlerio.szsapk.async;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivezo.lib.request.HttpRequest;
import com.mivezo.lib.utils.SharedDataUtils;
import com.renlerio.szsapk.Utils.HttpUtils;

/**
 * 加载游戏区服列表，保存为 [{"server":"1","name":"艾欧尼亚"},…]
 */
public class LoadServersAsync extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = new HttpRequest().start(0, HttpUtils.initSDKURL("server_list"), null);
		try {
			JsonElement root = new JsonParser().parse(result).getAsJsonObject().get("root");
			return root != null && root.isJsonArray()
					&& SharedDataUtils.getInstance().saveAllServers(root.toString());
		} catch (RuntimeException e) {
			return false;
		}
	}
}
