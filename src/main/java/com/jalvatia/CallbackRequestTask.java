/*
 * Runs one server request on a worker thread and passes the raw response text to a StringCallback.
 * The URL is the request's base URL plus its GET part, and the call goes through the shared
 * HttpClient. The callback gets the text on a non-empty reply, a -500 error on an empty one, or
 * the PBException the client threw.
 */
package com.jalvatia;

import android.text.TextUtils;

import com.jalvatia.http.HttpClient;
import com.jalvatia.util.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.StringCallback;
import com.jalvatia.request.BaseRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

class CallbackRequestTask implements Runnable {

	private final JalvaTia box;
	private final BaseRequest request;
	private final String method;
	private final StringCallback listener;

	CallbackRequestTask(JalvaTia box, BaseRequest request, String method, StringCallback listener) {
		this.box = box;
		this.request = request;
		this.method = method;
		this.listener = listener;
	}

	@Override
	public void run() {
		String adInfo = request.getUrl() + request.getGetMethodUrl();

		HttpEntity httpEntity = null;

		// Only POST sends a body; if encoding it fails, the request still goes out with a null
		// entity.
		if ("POST".equals(method)) {
			try {
				httpEntity = request.getEntity();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String info = null;
		try {
			info = HttpClient.getInstance(box.context).request(String.class, adInfo, method, httpEntity);
			// A null reply and an empty reply both take the -500 branch.
			if (!TextUtils.isEmpty(info)) {
				Logger.log("Jalvatia", "[[response]]:" + info);

				if (listener != null) {
					listener.onReturn(info);
				}
			} else {
				Logger.log("Jalvatia", "[[response]]: null");
				if (listener != null) {
					listener.onReturnError(new PBException(-500, "return null"));
				}
			}
		} catch (PBException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onReturnError(e);
			}
		}
	}

}
