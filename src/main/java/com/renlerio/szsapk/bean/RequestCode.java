package com.renlerio.szsapk.bean;

/**
 * 请求 码
 */
public enum RequestCode {

    /**
     * Used to tell login requests apart from login results in callbacks.
     */
    Login_request,

    Login_result   // 登录回来

}
