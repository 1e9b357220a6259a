/*
 * Checked exception carrying an error code with its message. HttpClient also uses HTTP statuses
 * and -500 as codes.
 */
package com.jalvatia.exception;

/**
 * 请求或广告错误：错误码与说明
 */
public class PBException extends Exception {
	/** 设备系统版本过低 */
	public static final int ERRORCODE_NOT_SUPPORT_DEVICE = -700;
	/** 服务器没有可用的广告 */
	public static final int ERRORCODE_COULD_NOT_FETCH_ANY_AD_FROM_SERVERS = -900;

	private final int code;

	public PBException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
