/*
 * Stand-in for the Baidu Frontia share callbacks.
 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);

    void onCancel();
}
