/*
 * Raw-response callback pair: the body text on success, a PBException on failure.
 */
package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

/**
 * 请求回调：服务器返回的原始内容
 */
public interface StringCallback {
	void onReturn(String response);

	void onReturnError(PBException error);
}
