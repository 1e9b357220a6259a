/*
 * Lets a listener implement only onRequestFinish and onRequestError, with the defaults routing the
 * other callbacks into them.
 */
package com.jalvatia.listener;

import com.jalvatia.exception.PBException;
import com.jalvatia.model.ResponseParser;

/**
 * 请求回调：JSON应答经ResponseParser解析后交给onReturn(ResponseParser)，默认转为原文交给onRequestFinish；
 * 作为StringCallback使用时直接收到原文
 */
public interface RequestListener extends StringCallback {
	void onRequestFinish(String response);

	void onRequestError(PBException error);

	/**
	 * InfoRequestCallback overrides this to read the parsed JSON, which replaces the text
	 * forwarding.
	 */
	default void onReturn(ResponseParser parser) {
		onRequestFinish(parser.getText());
	}

	@Override
	default void onReturn(String response) {
		onRequestFinish(response);
	}

	@Override
	default void onReturnError(PBException error) {
		onRequestError(error);
	}
}
