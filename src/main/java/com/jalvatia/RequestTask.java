/*
 * Runs one server request on a worker thread, parses the reply with ResponseParser, and passes the
 * parser to a RequestListener. The URL, the body and the transport are handled as in the
 * string-callback task. The difference is the outcome: a reply can fail even after it arrives,
 * depending on the parser's flags. An empty reply gives -500, and a PBException from the client is
 * passed on as is.
 */
package com.jalvatia;

import android.text.TextUtils;

import com.jalvatia.http.HttpClient;
import com.jalvatia.model.ResponseParser;
import com.jalvatia.util.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.RequestListener;
import com.jalvatia.request.BaseRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

class RequestTask implements Runnable {

	private final JalvaTia box;
	private final BaseRequest request;
	private final String method;
	private final RequestListener listener;

	RequestTask(JalvaTia box, BaseRequest request, String method, RequestListener listener) {
		this.box = box;
		this.request = request;
		this.method = method;
		this.listener = listener;
	}

	@Override
	public void run() {
		String adInfo = request.getUrl() + request.getGetMethodUrl();

		HttpEntity httpEntity = null;

		// If encoding the POST body fails, the request is still sent without a body.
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
			// A null reply and an empty reply are treated the same way.
			if (!TextUtils.isEmpty(info)) {
				Logger.log("Jalvatia", "[[response]]:" + info);

				ResponseParser parser = new ResponseParser();

				parser.parse(info);

				if (listener != null) {

					// A reply is delivered if the parser reports success with code 0, or otherwise
					// if getCount is positive. In the remaining case the parser's code becomes the
					// error code with an empty message; with no listener the parse result is
					// discarded.
					if (parser.isSuccess() && parser.getCode() == 0) {
						listener.onReturn(parser);
					}
					else if (parser.getCount() > 0) {
						listener.onReturn(parser);
					} else {
						listener.onReturnError(new PBException(parser.getCode(), ""));
					}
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
